/*
 * Holds a bank's feature switches, its e-mail settings and its chat type, and moves them through
 * Android Parcels. The constructor and writeToParcel must handle the fields in exactly the same
 * order, because a Parcel stores no field names. Each boolean is one byte, 1 for true and 0 for
 * false. The EmailSettings parcelable and the chat type string sit between the tenth and eleventh
 * flags. Adding, removing or reordering a field on one side only shifts every later value.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BankSettings implements Parcelable {
    private boolean showDeposit;
    private boolean showLoans;
    private boolean showServicePackages;
    private boolean setPackageRequired;
    private boolean showMarketplace;
    private boolean pushNotificationAllowed;
    private boolean showClientEvaluation;
    private boolean showCorpCards;
    private boolean secureBank;
    /**
     * secureBank is read and written with the other flags but has no getter here. It must stay in
     * the parcel so the later fields stay aligned.
     */
    private boolean whiteAccountEnabled;
    private EmailSettings bankEmailPoll;
    private String chatType;
    private boolean supportsManageWhiteAccountSubscription;
    private boolean qrAllowed;

    public BankSettings(Parcel in) {
        // Only an exact byte of 1 counts as true; any other byte value reads as false.
        showDeposit = in.readByte() == 1;
        showLoans = in.readByte() == 1;
        showServicePackages = in.readByte() == 1;
        setPackageRequired = in.readByte() == 1;
        showMarketplace = in.readByte() == 1;
        pushNotificationAllowed = in.readByte() == 1;
        showClientEvaluation = in.readByte() == 1;
        showCorpCards = in.readByte() == 1;
        secureBank = in.readByte() == 1;
        whiteAccountEnabled = in.readByte() == 1;
        // EmailSettings' own class loader is passed so the nested parcelable can be rebuilt.
        // writeParcelable stores null as a marker, so a missing bankEmailPoll comes back as null.
        bankEmailPoll = in.readParcelable(EmailSettings.class.getClassLoader());
        chatType = in.readString();
        supportsManageWhiteAccountSubscription = in.readByte() == 1;
        qrAllowed = in.readByte() == 1;
    }

    public EmailSettings getEmailSettings() {
        return bankEmailPoll;
    }

    /**
     * Reports the setPackageRequired field under a different name.
     */
    public boolean isBlockWithoutPackage() {
        return setPackageRequired;
    }

    /**
     * True only for the exact, case-sensitive chat type "MOBILE". A null chatType gives false,
     * because equals is called on the literal rather than on the field.
     */
    public boolean isChatEnabled() {
        return "MOBILE".equals(chatType);
    }

    public boolean isPushNotificationAllowed() {
        return pushNotificationAllowed;
    }

    public boolean isQrAllowed() {
        return qrAllowed;
    }

    public boolean isShowClientCheck() {
        return showClientEvaluation;
    }

    public boolean isShowCorpCards() {
        return showCorpCards;
    }

    public boolean isShowDeposit() {
        return showDeposit;
    }

    public boolean isShowLoans() {
        return showLoans;
    }

    public boolean isShowMarketplace() {
        return showMarketplace;
    }

    public boolean isShowServicePackages() {
        return showServicePackages;
    }

    public boolean isSupportsManageWhiteAccountSubscription() {
        return supportsManageWhiteAccountSubscription;
    }

    public boolean isWhiteAccountEnabled() {
        return whiteAccountEnabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte)(showDeposit ? 1 : 0));
        dest.writeByte((byte)(showLoans ? 1 : 0));
        dest.writeByte((byte)(showServicePackages ? 1 : 0));
        dest.writeByte((byte)(setPackageRequired ? 1 : 0));
        dest.writeByte((byte)(showMarketplace ? 1 : 0));
        dest.writeByte((byte)(pushNotificationAllowed ? 1 : 0));
        dest.writeByte((byte)(showClientEvaluation ? 1 : 0));
        dest.writeByte((byte)(showCorpCards ? 1 : 0));
        dest.writeByte((byte)(secureBank ? 1 : 0));
        dest.writeByte((byte)(whiteAccountEnabled ? 1 : 0));
        dest.writeParcelable(bankEmailPoll, flags);
        dest.writeString(chatType);
        dest.writeByte((byte)(supportsManageWhiteAccountSubscription ? 1 : 0));
        dest.writeByte((byte)(qrAllowed ? 1 : 0));
    }

    public static final Creator<BankSettings> CREATOR = new Creator<BankSettings>() {
        @Override
        public BankSettings createFromParcel(Parcel in) {
            return new BankSettings(in);
        }

        @Override
        public BankSettings[] newArray(int size) {
            return new BankSettings[size];
        }
    };
}
