/*
 * Terms of a loan contract: the amount, the purpose, the issue, planned and actual closing dates,
 * grace period details and the repayment account. Loan.getCloseDate reads closingDate, so that
 * value also decides how loans are sorted. All fields are kept as strings except the nullable
 * amount.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Условия кредитного договора (кредитной сделки).
 */

public class LoanTerms implements Parcelable {

  /**
   * Boxed, so it may be null; that is why it goes through writeValue/readValue and not
   * writeDouble.
   */
  private Double amount;
  private String assignment;
  private String closingDate;
  private String dateOfIssue;
  /**
   * Sits before gracePeriodComment here, but in the Parcel it comes after interestGracePeriod.
   */
  private String planedCloseDate;
  private String gracePeriodComment;
  private String interestGracePeriod;
  private String repayAccountNumber;

  /**
   * The Parcel order is amount, assignment, closing date, issue date, grace comment, interest
   * grace period, planned close date, account. It differs from the order the fields are declared,
   * so keep it matched to writeToParcel.
   */
  public LoanTerms(Parcel source) {
    amount = (Double) source.readValue(Double.class.getClassLoader());
    assignment = source.readString();
    closingDate = source.readString();
    dateOfIssue = source.readString();
    gracePeriodComment = source.readString();
    interestGracePeriod = source.readString();
    planedCloseDate = source.readString();
    repayAccountNumber = source.readString();
  }

  public Double getAmount() {
    return amount;
  }

  public String getAssignment() {
    return assignment;
  }

  /**
   * Loan.compareTo treats an empty or null value as a loan without a close date.
   */
  public String getClosingDate() {
    return closingDate;
  }

  public String getDateOfIssue() {
    return dateOfIssue;
  }

  public String getGracePeriodComment() {
    return gracePeriodComment;
  }

  public String getInterestGracePeriod() {
    return interestGracePeriod;
  }

  public String getPlanedCloseDate() {
    return planedCloseDate;
  }

  public String getRepayAccountNumber() {
    return repayAccountNumber;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // writeValue adds a type tag, which lets a null amount come back as null.
    dest.writeValue(amount);
    dest.writeString(assignment);
    dest.writeString(closingDate);
    dest.writeString(dateOfIssue);
    dest.writeString(gracePeriodComment);
    dest.writeString(interestGracePeriod);
    dest.writeString(planedCloseDate);
    dest.writeString(repayAccountNumber);
  }

  public static final Creator<LoanTerms> CREATOR = new Creator<LoanTerms>() {

    @Override
    public LoanTerms createFromParcel(Parcel source) {
      return new LoanTerms(source);
    }

    @Override
    public LoanTerms[] newArray(int size) {
      return new LoanTerms[size];
    }
  };
}
