/*
 * Holds the name and BIC of a bank for map display. Equality and hashing use only the BIC, so
 * entries stored in hash collections are removed as duplicates by BIC. The name and then the BIC
 * cross the Parcel in that order.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MapBankInfo implements Parcelable {

  public static final Creator<MapBankInfo> CREATOR = new Creator<MapBankInfo>() {
    @Override
    public MapBankInfo createFromParcel(Parcel in) {
      return new MapBankInfo(in);
    }

    @Override
    public MapBankInfo[] newArray(int size) {
      return new MapBankInfo[size];
    }
  };
  private String name;
  private String bic;

  public MapBankInfo(String name, String bic) {
    this.name = name;
    this.bic = bic;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof MapBankInfo)) return false;
    MapBankInfo bank = (MapBankInfo) o;
    // Names are ignored: two instances with equal BIC but different names are equal. A HashSet
    // given both therefore keeps only the first one added.
    return bic.equals(bank.bic);
  }

  public String getBic() {
    return bic;
  }

  public String getName() {
    return name;
  }

  @Override
  public int hashCode() {
    // Based on the BIC alone, which keeps it consistent with equals.
    return bic.hashCode();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(name);
    dest.writeString(bic);
  }

  /**
   * Reads name then BIC, the order writeToParcel writes them.
   */
  private MapBankInfo(Parcel in) {
    name = in.readString();
    bic = in.readString();
  }
}
