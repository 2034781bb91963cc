/*
 * Holds a bank loan taken by the client, gives its list row text and orders loans for display. The
 * Parcel constructor and writeToParcel handle the same fields in the same order, so adding a field
 * means changing both. Money amounts travel as strings, which keeps null and exact BigDecimal
 * scale. compareTo uses the overdue totals from LoanUtils, then the close date from terms, then
 * the next payment date.
 */
package ru.taltavia.faktura.jur.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.math.BigDecimal;

import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.utils.LoanUtils;
import ru.taltavia.faktura.jur.utils.TimeUtils;

/**
 * Кредиты, полученные в банках.
 */
public class Loan extends Persistent implements Comparable {

  private Currency currency;
  private BigDecimal outstandingDebt;
  private BigDecimal nextPaymentAmount;
  private LoanInfo additionalInfo;
  private String date;
  /**
   * Boxed, so it can be null; it is parceled with writeValue/readValue, which carry null.
   */
  private Double interestRate;
  private ProductStatus status;
  private String name;
  private String nextPaymentDate;
  private String number;
  private LoanTerms terms;
  private Boolean showSchedule;

  /**
   * Reads name, number, date, status, currency, debt, next payment, rate, info, terms and the flag
   * in the order that writeToParcel writes them.
   */
  public Loan(Parcel source) {
    super(source);
    name = source.readString();
    number = source.readString();
    date = source.readString();
    status = source.readParcelable(ProductStatus.class.getClassLoader());
    currency = source.readParcelable(Currency.class.getClassLoader());
    String str = source.readString();
    // A null string stands for a missing amount; any other string must be a valid BigDecimal text
    // or the constructor throws.
    outstandingDebt = str == null ? null : new BigDecimal(str);
    str = source.readString();
    nextPaymentAmount = str == null ? null : new BigDecimal(str);
    nextPaymentDate = source.readString();
    interestRate = (Double) source.readValue(Double.class.getClassLoader());
    additionalInfo = source.readParcelable(LoanInfo.class.getClassLoader());
    terms = source.readParcelable(LoanTerms.class.getClassLoader());
    // Only a stored byte of 1 gives true; writeToParcel writes 1 or 0.
    showSchedule = source.readByte() == 1;
  }

  @Override
  public String getListTitle(Context context) {
    return name;
  }

  @Override
  public String getListSubtitle(Context context) {
    // Fills the resource format with the contract number and date, in that order.
    return context.getString(R.string.loan_contract_number, number, date);
  }

  @Override
  public String getListInfo(Context context) {
    return null;
  }

  public LoanInfo getAdditionalInfo() {
    return additionalInfo;
  }

  /**
   * Gives null when terms are absent; compareTo treats this the same as an empty date.
   */
  public String getCloseDate() {
    return terms != null ? terms.getClosingDate() : null;
  }

  public Currency getCurrency() {
    return currency;
  }

  public String getDate() {
    return date;
  }

  public Double getInterestRate() {
    return interestRate;
  }

  public String getName() {
    return name;
  }

  public String getNextPaymentDate() {
    return nextPaymentDate;
  }

  public BigDecimal getNextPaymentAmount() {
    return nextPaymentAmount;
  }

  @Override
  public String getProductId() {
    // The id field from Persistent, as a decimal string; for example 42 gives "42".
    return String.valueOf(id);
  }

  public Boolean getShowSchedule() {
    return showSchedule;
  }

  public String getNumber() {
    return number;
  }

  public LoanTerms getTerms() {
    return terms;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(id);
    dest.writeString(name);
    dest.writeString(number);
    dest.writeString(date);
    dest.writeParcelable(status, flags);
    dest.writeParcelable(currency, flags);
    // toString keeps the exact digits and scale, so the value read back equals this one.
    dest.writeString(outstandingDebt == null ? null : outstandingDebt.toString());
    dest.writeString(nextPaymentAmount == null ? null : nextPaymentAmount.toString());
    dest.writeString(nextPaymentDate);
    dest.writeValue(interestRate);
    dest.writeParcelable(additionalInfo, flags);
    dest.writeParcelable(terms, flags);
    dest.writeByte((byte) (showSchedule ? 1 : 0));
  }

  public static final Parcelable.Creator<Loan> CREATOR = new Parcelable.Creator<Loan>() {

    @Override
    public Loan createFromParcel(Parcel source) {
      return new Loan(source);
    }

    @Override
    public Loan[] newArray(int size) {
      return new Loan[size];
    }
  };

  @Override
  public int compareTo(Object o) {
    // Throws ClassCastException if o is not a Loan.
    Loan temp = (Loan) o;
    // If only this loan has overdue debt it ranks first; two loans with overdue debt rank equal.
    BigDecimal allOverdueThis = LoanUtils.getAllOverdue(additionalInfo);
    if (allOverdueThis == null) {
      BigDecimal allOverdueOther = LoanUtils.getAllOverdue(temp.additionalInfo);
      if (allOverdueOther == null) {
        // Neither loan has overdue debt. A loan with a close date ranks after one without. For
        // example, if this loan has closing date set and the other has none, the result is 1.
        if (!TextUtils.isEmpty(getCloseDate()) && TextUtils.isEmpty(temp.getCloseDate())) {
          return 1;
        } else if (TextUtils.isEmpty(getCloseDate()) && !TextUtils.isEmpty(temp.getCloseDate())) {
          return -1;
        } else {
          // Both loans have a close date or both lack one, so they are ordered by next payment
          // date.
          return TimeUtils.compareTime(nextPaymentDate, temp.nextPaymentDate);
        }
      } else {
        // Only the other loan has overdue debt, so this loan goes after it.
        return 1;
      }
    } else {
      return LoanUtils.getAllOverdue(temp.additionalInfo) == null ? -1 : 0;
    }
  }
}
