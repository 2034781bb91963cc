/*
 * Groups a set of schedule entries with their totals for charges, interest, principal and the
 * whole sum. Parceling writes the four totals as strings and then the entries as a typed list. The
 * constructor reads them back in that same order.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.ArrayList;

public class LoanScheduleItem implements Parcelable {

  /**
   * Each total may be null; null crosses the Parcel as a null string.
   */
  private BigDecimal chargesAmount; // суммарное списание иных платежей
  private BigDecimal interestAmount; // суммарная оплата процентов
  private BigDecimal principalAmount; // суммарная оплата по кредиту
  private BigDecimal totalAmount; // суммарная оплата по всему кредиту
  private ArrayList<LoanSchedule> schedules;

  /**
   * The four totals come first, in the order charges, interest, principal and total, then the
   * list. This must match writeToParcel.
   */
  public LoanScheduleItem(Parcel in) {
    String str = in.readString();
    chargesAmount = str == null ? null : new BigDecimal(str);
    str = in.readString();
    interestAmount = str == null ? null : new BigDecimal(str);
    str = in.readString();
    principalAmount = str == null ? null : new BigDecimal(str);
    str = in.readString();
    totalAmount = str == null ? null : new BigDecimal(str);
    // The entries are rebuilt through LoanSchedule.CREATOR. A list that was written as null comes
    // back as null and not as an empty list.
    schedules = in.createTypedArrayList(LoanSchedule.CREATOR);
  }

  public static final Parcelable.Creator<LoanScheduleItem> CREATOR =
      new Parcelable.Creator<LoanScheduleItem>() {

        @Override
        public LoanScheduleItem createFromParcel(Parcel source) {
          return new LoanScheduleItem(source);
        }

        @Override
        public LoanScheduleItem[] newArray(int size) {
          return new LoanScheduleItem[size];
        }
      };

  public BigDecimal getChargesAmount() {
    return chargesAmount;
  }

  public BigDecimal getInterestAmount() {
    return interestAmount;
  }

  public BigDecimal getPrincipalAmount() {
    return principalAmount;
  }

  /**
   * Gives the stored list itself, so changes made by the caller also change this item.
   */
  public ArrayList<LoanSchedule> getSchedules() {
    return schedules;
  }

  public BigDecimal getTotalAmount() {
    return totalAmount;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(chargesAmount == null ? null : chargesAmount.toString());
    dest.writeString(interestAmount == null ? null : interestAmount.toString());
    dest.writeString(principalAmount == null ? null : principalAmount.toString());
    dest.writeString(totalAmount == null ? null : totalAmount.toString());
    // writeTypedList writes a count and then each entry through its own writeToParcel.
    dest.writeTypedList(schedules);
  }
}
