/*
 * Supplies the icon, texts and analytics name for the confirmation screens that turn push
 * notifications on or off for a device on behalf of an organization. The base ConfirmationInfo
 * receives null and the name "PushActivateFragment", and this class fills the title and message
 * hooks from orgName, deviceName and isActivate. The Parcel form holds the base part first,
 * followed by the three fields.
 */
package ru.taltavia.faktura.jur.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import ru.taltavia.faktura.jur.rostfinance.R;

public class PushConfirmationInfo extends ConfirmationInfo {
    private String orgName;
    private String deviceName;
    private boolean isActivate;

    /**
     * isActivate chooses between the connect and disconnect wording in getConfirmedTitle,
     * getConfirmedMessage and getAnalyticsName.
     */
    public PushConfirmationInfo(String orgName, String deviceName, boolean isActivate) {
        super(null, "PushActivateFragment");
        this.orgName = orgName;
        this.deviceName = deviceName;
        this.isActivate = isActivate;
    }

    @Override
    public int getIconId() {
        return R.drawable.ic_push_confirmed;
    }

    @Override
    public String getConfirmInfoTitle(Context context) {
        return context.getString(R.string.notifications_device);
    }

    @Override
    public String getConfirmInfo(Context context) {
        return deviceName;
    }

    @Override
    public String getConfirmTitle(Context context) {
        return context.getString(R.string.notifications_connect_msg, orgName);
    }

    @Override
    public String getActionTitle(Context context) {
        return context.getString(R.string.reconfirmation);
    }

    @Override
    public String getConfirmedTitle(Context context) {
        return context.getString(isActivate ? R.string.notifications_connected_title :
                R.string.notifications_disconnected_title);
    }

    @Override
    public String getConfirmedMessage(Context context) {
        // The connected message is formatted with orgName and deviceName, while the disconnected
        // one is given orgName only.
        return isActivate ? context.getString(R.string.notifications_connected_msg, orgName, deviceName) :
                context.getString(R.string.notifications_disconnected_msg, orgName);
    }

    @Override
    public String getAnalyticsName() {
        return isActivate ? "push-enable" : "push-disable";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(orgName);
        dest.writeString(deviceName);
        // The boolean is stored as one byte, 1 for true and 0 for false; the constructor treats
        // only 1 as true.
        dest.writeByte((byte) (isActivate ? 1 : 0));
    }

    /**
     * Must read in writeToParcel's order: the base part through super, then orgName, deviceName
     * and the flag byte.
     */
    public PushConfirmationInfo(Parcel in) {
        super(in);
        orgName = in.readString();
        deviceName = in.readString();
        isActivate = in.readByte() == 1;
    }

    public static final Parcelable.Creator<PushConfirmationInfo> CREATOR = new Parcelable.Creator<PushConfirmationInfo>() {
        @Override
        public PushConfirmationInfo createFromParcel(Parcel in) {
            return new PushConfirmationInfo(in);
        }

        @Override
        public PushConfirmationInfo[] newArray(int size) {
            return new PushConfirmationInfo[size];
        }
    };
}
