/*
 * Supplies the texts and icon for the confirmation screen of signing a batch of payments, built on
 * ConfirmationInfo. It is created with a total sum and the payment count. When signing finishes,
 * setResult stores the returned total and the signed and failed counts, and the title, message,
 * hint and icon then depend on them. Three outcomes are told apart: nothing signed, everything
 * signed, and some signed with errors.
 */
package ru.taltavia.faktura.jur.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.MessageFormat;

import ru.taltavia.faktura.jur.rostfinance.R;

public class GroupSignConfirmationInfo extends ConfirmationInfo {

    private String totalSum;
    private int count;
    private int signedCount;
    private int errorsCount;

    public GroupSignConfirmationInfo(String confirmSum, int count) {
        super(null, "GroupSignFragment");
        this.totalSum = confirmSum;
        this.count = count;
    }

    @Override
    public String getAnalyticsName() {
        return "group-sign";
    }

    @Override
    public int getIconId() {
        // Example: signedCount 3 with errorsCount 1 gives the partial icon, 3 with 0 gives the
        // full one, and 0 signed gives the error icon whatever errorsCount is.
        if (signedCount > 0) {
            return errorsCount > 0 ? R.drawable.ic_payment_sent_part : R.drawable.ic_payment_sent;
        } else {
            return R.drawable.ic_payment_sent_error;
        }
    }

    @Override
    public String getActionTitle(Context context) {
        return context.getString(R.string.group_sign_sending_package);
    }

    @Override
    public String getConfirmInfoTitle(Context context) {
        // count is passed twice, once as a format argument to getString and again to
        // MessageFormat, so the resource text may use either placeholder style.
        return MessageFormat.format(context.getString(R.string.payments_count_title, count), count);
    }

    @Override
    public String getConfirmInfo(Context context) {
        return totalSum;
    }

    @Override
    public String getConfirmedTitle(Context context) {
        if (signedCount > 0) {
            return context.getString(errorsCount == 0 ?
                            R.string.group_sign_all_sent :
                            R.string.group_sign_part_sent);
        } else {
            return context.getString(R.string.group_sign_all_error_title);
        }
    }

    @Override
    public String getConfirmedMessage(Context context) {
        if (signedCount > 0) {
            // With signedCount 4 and errorsCount 2, the message is the confirmed text for 4
            // payments, a blank line, then the error text for 2. With no errors, only the first
            // part is returned.
            final String result = MessageFormat.format(context.getString(R.string.group_sign_confirmed_title, signedCount, totalSum), signedCount);
            return errorsCount > 0
                    ? new StringBuilder(result).append("\n\n")
                    .append(MessageFormat.format(context.getString(R.string.group_sign_confirmed_error, errorsCount), errorsCount)).toString()
                    : result;
        } else {
            return context.getString(R.string.group_sign_all_error);
        }
    }

    @Override
    public String getConfirmedHint(Context context) {
        // No hint when nothing was signed.
        return signedCount > 0 ? context.getString(R.string.payment_processing_hint) : null;
    }

    @Override
    public boolean isHasMoreInfo() {
        // More info is offered only when some payments failed.
        return errorsCount > 0;
    }

    /**
     * Replaces the totalSum given to the constructor, so getConfirmInfo shows the total from the
     * result from then on.
     */
    public void setResult(String totalSum, int signedCount, int errorsCount) {
        this.totalSum = totalSum;
        this.signedCount = signedCount;
        this.errorsCount = errorsCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.totalSum);
        dest.writeInt(this.count);
        dest.writeInt(this.signedCount);
        dest.writeInt(this.errorsCount);
    }

    public GroupSignConfirmationInfo(Parcel in) {
        super(in);
        this.totalSum = in.readString();
        this.count = in.readInt();
        this.signedCount = in.readInt();
        this.errorsCount = in.readInt();
    }

    public static final Parcelable.Creator<GroupSignConfirmationInfo> CREATOR = new Parcelable.Creator<GroupSignConfirmationInfo>() {
        @Override
        public GroupSignConfirmationInfo createFromParcel(Parcel source) {
            return new GroupSignConfirmationInfo(source);
        }

        @Override
        public GroupSignConfirmationInfo[] newArray(int size) {
            return new GroupSignConfirmationInfo[size];
        }
    };
}
