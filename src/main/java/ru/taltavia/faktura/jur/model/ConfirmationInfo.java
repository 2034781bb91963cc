/*
 * Base class for the data behind a confirmation screen: an optional Action, the tag of the
 * fragment to pop back to, and overridable hooks for titles, messages, hints and an icon. Most
 * hooks return null by default, so subclasses override only the texts they show. Only the action
 * name and the pop tag go through the Parcel.
 */
package ru.taltavia.faktura.jur.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.rostfinance.R;

public abstract class ConfirmationInfo implements Parcelable {
    /**
     * extraTitle, extraInfo and reqRef are not parcelled. After a round trip, extraTitle is back
     * to -1 and the other two are null.
     */
    public int extraTitle = -1;
    public String extraInfo;
    public String reqRef;
    public Action action;
    private String popFragmentTag;

    public ConfirmationInfo(Action a, String popTag) {
        action = a;
        popFragmentTag = popTag;
    }

    public abstract String getAnalyticsName();

    public String getActionTitle(Context c) {
        return action != null ? c.getString(action.getTitle()) : null;
    }

    public ArrayList<PropsInfo> getPropsList(Context c) {
        return null;
    }

    public boolean isHasMoreInfo() {
        return false;
    }

    public String getConfirmTitle(Context c) {
        return null;
    }

    public String getConfirmedTitle(Context c) {
        return null;
    }

    public String getConfirmedMessage(Context c) {
        return null;
    }

    public String getConfirmedHint(Context c) {
        // Only the SEND action gets a processing hint. Every other action, and a null action,
        // gives null.
        return Action.SEND.equals(action) ? c.getString(R.string.payment_processing_hint) : null;
    }

    public String getConfirmedOkButtonText(Context c) {
        return c.getString(R.string.done);
    }

    public String getConfirmInfo(Context c) {
        return null;
    }

    public String getConfirmInfoTitle(Context c) {
        return null;
    }

    public String getResultKey() {
        return null;
    }

    public int getIconId() {
        // Stays 0 when action is null or matches none of the cases below.
        int icon = 0;
        if (action != null) {
            switch (action) {
                case SEND:
                case SIGN:
                case SAVE:
                case SERVICE_PACKAGE_SET:
                case SERVICE_PACKAGE_CHANGE:
                case BLOCK_CORP_CARD:
                case UNBLOCK_CORP_CARD:
                case WHITE_ACCOUNTING_CONNECTION:
                    icon = R.drawable.ic_payment_sent;
                    break;
                case REVOKE:
                    icon = R.drawable.ic_payment_revoke;
                    break;
                case DELETE:
                    icon = R.drawable.ic_payment_deleted;
                    break;
            }
        }
        return icon;
    }

    public String getPopFragmentTag() {
        return popFragmentTag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Subclasses that add fields must call this method first, and must read through
        // ConfirmationInfo(Parcel) first. Their own data then follows the action name and pop tag.
        dest.writeString(action != null ? action.name() : null);
        dest.writeString(popFragmentTag);
    }

    public ConfirmationInfo(Parcel in) {
        action = Action.getActionByName(in.readString());
        popFragmentTag = in.readString();
    }
}
