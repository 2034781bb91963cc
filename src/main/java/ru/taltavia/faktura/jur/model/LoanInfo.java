/*
 * Extra details of a loan: a name plus the main and current debt, each a nested Debt that is
 * parceled with its own class loader. The constructor reads name, main debt and current debt in
 * the order that writeToParcel writes them.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Дополнительный информация по кредиту.
 */
public class LoanInfo implements Parcelable {

  private String name;
  private Debt mainDebt; // основной долг
  private Debt currentDebt; // текущий долг

  public LoanInfo(Parcel source) {
    // The order must stay in step with writeToParcel; Loan passes this object to
    // LoanUtils.getAllOverdue when it sorts.
    name = source.readString();
    mainDebt = source.readParcelable(Debt.class.getClassLoader());
    currentDebt = source.readParcelable(Debt.class.getClassLoader());
  }

  public Debt getCurrentDebt() {
    return currentDebt;
  }

  public Debt getMainDebt() {
    return mainDebt;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(name);
    dest.writeParcelable(mainDebt, flags);
    dest.writeParcelable(currentDebt, flags);
  }

  public static final Creator<LoanInfo> CREATOR = new Creator<LoanInfo>() {

    @Override
    public LoanInfo createFromParcel(Parcel source) {
      return new LoanInfo(source);
    }

    @Override
    public LoanInfo[] newArray(int size) {
      return new LoanInfo[size];
    }
  };
}
