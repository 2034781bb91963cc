/*
 * Supplies the icon, texts and analytics name for the confirmation shown after a statement or an
 * export is sent to an email address. Whether operationText is empty selects the wording: when
 * empty, the message is built from accountNumber and email; otherwise it is built from
 * operationText and email. ConfirmationInfo receives null and "SendMotionsFragment", and the
 * Parcel form holds the base part first.
 */
package ru.taltavia.faktura.jur.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import ru.taltavia.faktura.jur.rostfinance.R;

public class SendMotionsConfirmationInfo extends ConfirmationInfo {
    private String accountNumber;
    private String operationText;
    private String email;

    public SendMotionsConfirmationInfo(String accountNumber, String operationText, String email) {
        super(null, "SendMotionsFragment");
        this.accountNumber = accountNumber;
        this.operationText = operationText;
        this.email = email;
    }

    @Override
    public int getIconId() {
        return R.drawable.ic_payment_sent;
    }

    @Override
    public String getConfirmedMessage(Context context) {
        // null and "" both count as empty, so a missing operationText gives the account message.
        if (TextUtils.isEmpty(operationText)) {
            return context.getString(R.string.account_motions_send_message, accountNumber, email);
        } else {
            return context.getString(R.string.export_sent_message, operationText, email);
        }
    }

    @Override
    public String getConfirmedTitle(Context context) {
        return context.getString(TextUtils.isEmpty(operationText) ? R.string.account_motions_send :
                R.string.export_sent);
    }

    @Override
    public String getAnalyticsName() {
        return "send-statement";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(accountNumber);
        dest.writeString(operationText);
        dest.writeString(email);
    }

    /**
     * Reads accountNumber, operationText and email after the base part, in the same order as
     * writeToParcel.
     */
    public SendMotionsConfirmationInfo(Parcel in) {
        super(in);
        accountNumber = in.readString();
        operationText = in.readString();
        email = in.readString();
    }

    public static final Parcelable.Creator<SendMotionsConfirmationInfo> CREATOR = new Parcelable.Creator<SendMotionsConfirmationInfo>() {
        @Override
        public SendMotionsConfirmationInfo createFromParcel(Parcel in) {
            return new SendMotionsConfirmationInfo(in);
        }

        @Override
        public SendMotionsConfirmationInfo[] newArray(int size) {
            return new SendMotionsConfirmationInfo[size];
        }
    };
}
