/*
 * Supplies the texts shown when confirming an action on a single payment: the formatted sum with
 * currency, a one-payment title, the payment type's title, a confirmed message with the payment
 * number, and labelled property rows. The base ConfirmationInfo holds the action and sign label
 * and is parceled first, then the payment is appended after it.
 */
package ru.taltavia.faktura.jur.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.MessageFormat;
import java.util.ArrayList;

import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.utils.NumberUtils;

public class PaymentConfirmationInfo extends ConfirmationInfo {
    private Payment payment;

    public PaymentConfirmationInfo(Payment payment, Action action, String signLabel) {
        super(action, signLabel);
        this.payment = payment;
    }

    @Override
    public String getAnalyticsName() {
        return "payment";
    }

    @Override
    public String getConfirmInfo(Context context) {
        return NumberUtils.formatSumCur(payment.getAmount(), payment.getCurrencyCode());
    }

    @Override
    public String getConfirmInfoTitle(Context context) {
        // The count 1 serves both as the plural quantity and as the MessageFormat argument, since
        // this info always covers exactly one payment.
        return MessageFormat.format(context.getString(R.string.payments_count_title, 1), 1);
    }

    @Override
    public String getConfirmTitle(Context context) {
        PaymentType type = payment.getPaymentType();
        // An unknown payment type gives a null title.
        return type != null ? context.getString(type.title) : null;
    }

    @Override
    public String getConfirmedTitle(Context context) {
        // Uses the action held by the base class. Its message resource receives the formatted
        // payment number as its format argument.
        return context.getString(action.getMessage(),
                NumberUtils.formatPaymentNumber(payment.getNumber()));
    }

    @Override
    public ArrayList<PropsInfo> getPropsList(Context context) {
        // For transfers between own accounts inside the bank, the payee row shows the name and
        // account number on two lines under the destination-account label. Otherwise it shows only
        // the payee name under the payee label.
        boolean isOwnBank = PaymentType.TRANSFER_OWN_INSIDE_BANK.equals(payment.getPaymentType());

        ClientAccount otherAcc = payment.getOtherAccount();
        String payee = otherAcc != null
                ? isOwnBank ? otherAcc.getName() + "\n" + otherAcc.getAccount() : otherAcc.getName()
                : null;

        ClientAccount ownAcc = payment.getOwnAccount();
        // The payer always shows the name, then the account on a new line; a missing account gives
        // a null value.
        String payer = ownAcc != null
                ? ownAcc.getName() + "\n" + ownAcc.getAccount()
                : null;

        // Rows come in a fixed order: sum, payee or destination account, then source account.
        ArrayList<PropsInfo> list = new ArrayList<>();
        list.add(new PropsInfo(R.string.sum, NumberUtils.formatSumCur(payment.getAmount(), payment.getCurrencyCode())));
        list.add(new PropsInfo(isOwnBank ? R.string.account_to : R.string.payment_payee, payee));
        list.add(new PropsInfo(R.string.account_from, payer));

        return list;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(payment, flags);
    }

    /**
     * Reads the base fields first and then the payment, mirroring writeToParcel.
     */
    public PaymentConfirmationInfo(Parcel p) {
        super(p);
        payment = p.readParcelable(Payment.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PaymentConfirmationInfo> CREATOR =
            new Creator<PaymentConfirmationInfo>() {
                @Override
                public PaymentConfirmationInfo createFromParcel(Parcel source) {
                    return new PaymentConfirmationInfo(source);
                }

                @Override
                public PaymentConfirmationInfo[] newArray(int size) {
                    return new PaymentConfirmationInfo[size];
                }
            };
}
