/*
 * Holds the details for confirming that a corporate card is being blocked or unblocked, and turns
 * them into the texts, analytics name, result key and property rows shown around that
 * confirmation. The single isBlock flag picks each block-or-unblock variant. The card data is
 * written to a Parcel after the base class's fields and read back in the same order by the Parcel
 * constructor, so the two must change together.
 */
package ru.taltavia.faktura.jur.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.rostfinance.R;

public class CorpCardBlockUnblockConfirmationInfo extends ConfirmationInfo {

    private boolean isBlock;
    private String paymentSystem;
    private String panTail;
    private String reason;

    public CorpCardBlockUnblockConfirmationInfo(Action action, String name, boolean isBlock, String paymentSystem, String panTail, String reason) {
        super(action, name);
        this.isBlock = isBlock;
        this.paymentSystem = paymentSystem;
        this.panTail = panTail;
        this.reason = reason;
    }

    @Override
    public String getAnalyticsName() {
        // The analytics name depends only on isBlock; the card details play no part in it.
        return isBlock ? "block-card" : "unblock-card";
    }

    @Override
    public String getConfirmInfo(Context context) {
        // The chosen string receives paymentSystem and then panTail as its two format arguments,
        // so the resource must use them in that order.
        return context.getString(isBlock ? R.string.corp_card_block_info : R.string.corp_card_unblock_info, paymentSystem, panTail);
    }

    @Override
    public String getConfirmedHint(Context context) {
        return context.getString(isBlock ? R.string.cop_card_operations_impossible : R.string.cop_card_operations_possible);
    }

    @Override
    public String getConfirmedOkButtonText(Context context) {
        return context.getString(R.string.understood);
    }

    @Override
    public String getConfirmedTitle(Context context) {
        // The title comes from the action's message resource, formatted with the same
        // paymentSystem and panTail arguments as getConfirmInfo.
        return context.getString(action.getMessage(), paymentSystem, panTail);
    }

    @Override
    public String getResultKey() {
        // The same fixed key is returned for blocking and for unblocking.
        return "corpCardsRefreshKey";
    }

    @Override
    public ArrayList<PropsInfo> getPropsList(Context context) {
        ArrayList<PropsInfo> propsInfos = new ArrayList<>();

        // Only one row is produced, the reason, and it is added even when reason is null.
        propsInfos.add(new PropsInfo(R.string.corp_card_reason, reason));

        return propsInfos;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields must go first because the Parcel constructor calls super(in) before reading
        // this class's fields.
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (isBlock ? 1 : 0));
        dest.writeString(paymentSystem);
        dest.writeString(panTail);
        dest.writeString(reason);
    }

    public CorpCardBlockUnblockConfirmationInfo(Parcel in) {
        super(in);
        // Only a byte of exactly 1 gives true, matching the 1 or 0 written in writeToParcel.
        this.isBlock = in.readByte() == 1;
        this.paymentSystem = in.readString();
        this.panTail = in.readString();
        this.reason = in.readString();
    }

    public static final Parcelable.Creator<CorpCardBlockUnblockConfirmationInfo> CREATOR = new Parcelable.Creator<CorpCardBlockUnblockConfirmationInfo>() {
        @Override
        public CorpCardBlockUnblockConfirmationInfo createFromParcel(Parcel in) {
            return new CorpCardBlockUnblockConfirmationInfo(in);
        }

        @Override
        public CorpCardBlockUnblockConfirmationInfo[] newArray(int size) {
            return new CorpCardBlockUnblockConfirmationInfo[size];
        }
    };
}
