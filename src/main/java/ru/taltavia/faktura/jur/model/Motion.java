/*
 * Holds one account operation with its date, its amounts and a debit flag. The debit flag decides
 * which side is the client's own account and which is the other party. Parceling writes the
 * Operation part first and then these fields. The constructor reads the fields back in the same
 * order after super(source).
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

/**
 * Информация по операции.
 */
public class Motion extends Operation {

  private String operDate;

  private BigDecimal turnover;

  private BigDecimal turnoverNat;

  /**
   * True means money goes out of the client's account: the payer is the own account and the payee
   * is the other one.
   */
  private boolean debit;

  private boolean canRepeatPay;

  public Motion(Parcel source) {
    super(source);
    operDate = source.readString();
    String str = source.readString();
    turnover = str == null ? null : new BigDecimal(str);
    str = source.readString();
    turnoverNat = str == null ? null : new BigDecimal(str);
    debit = source.readByte() == 1;
    // Each flag is true only when its stored byte is 1; writeToParcel writes 1 or 0.
    canRepeatPay = source.readByte() == 1;
  }

  public boolean isCanRepeatPay() {
    return canRepeatPay;
  }

  @Override
  public boolean isDebit() {
    return debit;
  }

  /**
   * Получить отображаемое название для адаптера операций
   */
  public String getNameForAdapter() {
    // The same selection as getOtherAccount: the payee for a debit and the payer for a credit. The
    // result is that party's name, or null when that account is missing.
    ClientAccount payeeOrPayer = debit ? payee : payer;
    String name = null;
    if (payeeOrPayer != null) {
      name = payeeOrPayer.getName();
    }
    return name;
  }

  @Override
  public BigDecimal getAmount() {
    // The operation amount is turnover. turnoverNat is not returned here.
    return turnover;
  }

  @Override
  public String getDate() {
    return operDate;
  }

  @Override
  public ClientAccount getOtherAccount() {
    return debit ? payee : payer;
  }

  @Override
  public ClientAccount getOwnAccount() {
    return debit ? payer : payee;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The superclass part must come first, because the constructor calls super(source) before it
    // reads these fields.
    super.writeToParcel(dest, flags);
    dest.writeString(operDate);
    dest.writeString(turnover == null ? null : turnover.toString());
    dest.writeString(turnoverNat == null ? null : turnoverNat.toString());
    dest.writeByte((byte) (debit ? 1 : 0));
    dest.writeByte((byte) (canRepeatPay ? 1 : 0));
  }

  public static final Parcelable.Creator<Motion> CREATOR = new Parcelable.Creator<Motion>() {

    @Override
    public Motion createFromParcel(Parcel source) {
      return new Motion(source);
    }

    @Override
    public Motion[] newArray(int size) {
      return new Motion[size];
    }
  };
}
