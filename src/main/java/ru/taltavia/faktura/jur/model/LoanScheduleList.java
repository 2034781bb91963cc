/*
 * Holds the two parts of a loan schedule reply: the payments already made and the payments still
 * planned. Each part is a LoanScheduleItem. Both parts cross the Parcel as nested parcelables in
 * the same fixed order, actual first and planned second.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Сервис возвращает актуальные и планируемые платежи по кредиту
 */

public class LoanScheduleList implements Parcelable {

  private LoanScheduleItem actualPayments; // Информация по актуальным платежам по кредиту
  private LoanScheduleItem plannedPayments; // Информация по планируемым платежам по кредиту

  /**
   * Reads actual payments and then planned payments, the order writeToParcel uses. Either part can
   * be null, because writeParcelable stores a null marker that readParcelable turns back into
   * null.
   */
  public LoanScheduleList(Parcel source) {
    actualPayments = source.readParcelable(LoanScheduleItem.class.getClassLoader());
    plannedPayments = source.readParcelable(LoanScheduleItem.class.getClassLoader());
  }

  public LoanScheduleItem getActualPayments() {
    return actualPayments;
  }

  public LoanScheduleItem getPlannedPayments() {
    return plannedPayments;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(actualPayments, flags);
    dest.writeParcelable(plannedPayments, flags);
  }

  public static final Creator<LoanScheduleList> CREATOR = new Creator<LoanScheduleList>() {

    @Override
    public LoanScheduleList createFromParcel(Parcel source) {
      return new LoanScheduleList(source);
    }

    @Override
    public LoanScheduleList[] newArray(int size) {
      return new LoanScheduleList[size];
    }
  };
}
