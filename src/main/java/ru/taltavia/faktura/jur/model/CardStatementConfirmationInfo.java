/*
 * Supplies the confirmation texts, analytics name and icon for a corporate card request. It builds
 * on ConfirmationInfo with no action and the pop tag "CorpCardRequestFormFragment".
 */
package ru.taltavia.faktura.jur.model;

import android.content.Context;
import android.os.Parcel;

import ru.taltavia.faktura.jur.rostfinance.R;

public class CardStatementConfirmationInfo extends ConfirmationInfo {

    public CardStatementConfirmationInfo() {
        // With a null action, the base class returns null for getActionTitle and getConfirmedHint.
        super(null, "CorpCardRequestFormFragment");
    }

    public CardStatementConfirmationInfo(Parcel in) {
        // This class adds no fields, so the base constructor restores everything that the base
        // writeToParcel wrote.
        super(in);
    }

    @Override
    public String getConfirmInfo(Context context) {
        return context.getString(R.string.corp_card_request);
    }

    @Override
    public String getConfirmedMessage(Context c) {
        return c.getString(R.string.corp_card_request_confirmed_message);
    }

    @Override
    public String getConfirmedTitle(Context c) {
        return c.getString(R.string.corp_card_request_confirmed);
    }

    @Override
    public String getAnalyticsName() {
        return "order-card";
    }

    @Override
    public int getIconId() {
        // Overridden because the base getIconId returns 0 when action is null.
        return R.drawable.ic_payment_sent;
    }

    public static final Creator<CardStatementConfirmationInfo> CREATOR = new Creator<CardStatementConfirmationInfo>() {
        @Override
        public CardStatementConfirmationInfo createFromParcel(Parcel in) {
            return new CardStatementConfirmationInfo(in);
        }

        @Override
        public CardStatementConfirmationInfo[] newArray(int size) {
            return new CardStatementConfirmationInfo[size];
        }
    };

}
