/*
 * One dated payment in a loan repayment schedule, with its total and its split into principal,
 * interest and other charges, plus the balance that follows. Amounts cross the Parcel as strings,
 * where null means a missing value, and they come back in the order written. compareTo orders
 * entries by payment date through TimeUtils.compareTime, so sorting a list of them puts it in date
 * order.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

import ru.taltavia.faktura.jur.utils.TimeUtils;

/**
 * Данные графика возврата кредита
 */

public class LoanSchedule implements Parcelable, Comparable {

  private String date; // дата платежа
  private BigDecimal amount; // сумма всех списаний со счета
  private BigDecimal principalAmount; // оплата по кредиту
  private BigDecimal interestAmount; // оплата процентов
  private BigDecimal chargesAmount; // списание иных платежей
  private BigDecimal finalBalance; // остаток по счету клиента
  /**
   * Parceled in last position like the other amounts.
   */
  private BigDecimal earlyRepaymentAmount;

  /**
   * Reads date, then six amount strings; the order must match writeToParcel, or the values land in
   * the wrong fields.
   */
  public LoanSchedule(Parcel in) {
    date = in.readString();
    String str = in.readString();
    // A null string keeps the amount null; other strings are parsed exactly, so no rounding
    // happens between write and read.
    amount = str == null ? null : new BigDecimal(str);
    str = in.readString();
    principalAmount = str == null ? null : new BigDecimal(str);
    str = in.readString();
    interestAmount = str == null ? null : new BigDecimal(str);
    str = in.readString();
    chargesAmount = str == null ? null : new BigDecimal(str);
    str = in.readString();
    finalBalance = str == null ? null : new BigDecimal(str);
    str = in.readString();
    earlyRepaymentAmount = str == null ? null : new BigDecimal(str);
  }

  public static final Parcelable.Creator<LoanSchedule> CREATOR =
      new Parcelable.Creator<LoanSchedule>() {

        @Override
        public LoanSchedule createFromParcel(Parcel source) {
          return new LoanSchedule(source);
        }

        @Override
        public LoanSchedule[] newArray(int size) {
          return new LoanSchedule[size];
        }
      };

  public BigDecimal getAmount() {
    return amount;
  }

  public BigDecimal getChargesAmount() {
    return chargesAmount;
  }

  public String getDate() {
    return date;
  }

  public BigDecimal getFinalBalance() {
    return finalBalance;
  }

  public BigDecimal getInterestAmount() {
    return interestAmount;
  }

  public BigDecimal getPrincipalAmount() {
    return principalAmount;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(date);
    // BigDecimal.toString keeps the scale, so an amount of 10.50 is read back as 10.50 and not as
    // 10.5.
    dest.writeString(amount == null ? null : amount.toString());
    dest.writeString(principalAmount == null ? null : principalAmount.toString());
    dest.writeString(interestAmount == null ? null : interestAmount.toString());
    dest.writeString(chargesAmount == null ? null : chargesAmount.toString());
    dest.writeString(finalBalance == null ? null : finalBalance.toString());
    dest.writeString(earlyRepaymentAmount == null ? null : earlyRepaymentAmount.toString());
  }

  @Override
  public int compareTo(Object o) {
    // Throws ClassCastException if o is not a LoanSchedule.
    LoanSchedule temp = (LoanSchedule) o;
    // The date strings are compared by TimeUtils.compareTime, so the result follows its sign and
    // its handling of the two dates.
    return TimeUtils.compareTime(date, temp.date);
  }
}
