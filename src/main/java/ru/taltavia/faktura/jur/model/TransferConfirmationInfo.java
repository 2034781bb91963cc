/*
 * Supplies confirmation-screen texts for a money transfer. Payer, payee, sum, and document number
 * are ready-made strings, and the payment type picks the title and the payee label. In the Parcel,
 * the superclass fields come first, followed by these fields in constructor order.
 */
package ru.taltavia.faktura.jur.model;

import android.content.Context;
import android.os.Parcel;

import java.text.MessageFormat;
import java.util.ArrayList;

import ru.taltavia.faktura.jur.rostfinance.R;

public class TransferConfirmationInfo extends ConfirmationInfo {
    private String payer;
    private String payee;
    private String sum;
    private String number;
    private PaymentType type;

    public TransferConfirmationInfo(String payer, String payee, String sum,
                                    String number, Action action, PaymentType paymentType, String fragment) {
        // The fragment name is passed through unchanged to the superclass.
        super(action, fragment);
        this.payer = payer;
        this.payee = payee;
        this.sum = sum;
        this.number = number;
        type = paymentType;
    }

    @Override
    public String getAnalyticsName() {
        return "create-payment";
    }

    @Override
    public String getConfirmInfo(Context context) {
        return sum;
    }

    @Override
    public String getConfirmInfoTitle(Context context) {
        // Picks the plural form of the count title for quantity 1, then MessageFormat fills any
        // {0} placeholder with 1.
        return MessageFormat.format(context.getString(R.string.payments_count_title, 1), 1);
    }

    @Override
    public String getConfirmTitle(Context context) {
        // type.title is a string resource id; a null type gives no title.
        return type != null ? context.getString(type.title) : null;
    }

    @Override
    public String getConfirmedTitle(Context context) {
        // The document number is inserted into the action's message; action must be non-null.
        return context.getString(action.getMessage(), number);
    }

    @Override
    public ArrayList<PropsInfo> getPropsList(Context context) {
        // Only TRANSFER_OWN_INSIDE_BANK labels the payee row as the target account; a null type
        // gets the payee label. Rows are always sum, payee, payer.
        boolean insideTransfer = PaymentType.TRANSFER_OWN_INSIDE_BANK.equals(type);
        ArrayList<PropsInfo> propsList = new ArrayList<>();
        propsList.add(new PropsInfo(R.string.sum, sum));
        propsList.add(new PropsInfo((insideTransfer ? R.string.account_to : R.string.payment_payee), payee));
        propsList.add(new PropsInfo(R.string.account_from, payer));
        return propsList;
    }

    public TransferConfirmationInfo(Parcel in) {
        // Order mirrors writeToParcel: super, payer, payee, sum, number, type name.
        super(in);
        payer = in.readString();
        payee = in.readString();
        sum = in.readString();
        number = in.readString();
        type = PaymentType.getByName(in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(payer);
        dest.writeString(payee);
        dest.writeString(sum);
        dest.writeString(number);
        dest.writeString(type != null ? type.name() : null);
    }

    public static final Creator<TransferConfirmationInfo> CREATOR = new Creator<TransferConfirmationInfo>() {
        @Override
        public TransferConfirmationInfo createFromParcel(Parcel in) {
            return new TransferConfirmationInfo(in);
        }

        @Override
        public TransferConfirmationInfo[] newArray(int size) {
            return new TransferConfirmationInfo[size];
        }
    };
}
