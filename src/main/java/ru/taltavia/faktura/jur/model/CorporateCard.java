/*
 * Holds one corporate card as a Product: list rows show its masked number, identity comes from the
 * id alone, and the whole state travels between Android components as a Parcel. writeToParcel and
 * the Parcel constructor must handle the same fields in the same order, and the card design is
 * reduced to its logo URL along the way. The nested Status enum parcels itself by ordinal, and
 * CardDesign only holds that URL.
 */
package ru.taltavia.faktura.jur.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import ru.taltavia.faktura.jur.rostfinance.R;

public class CorporateCard extends Product {

    private String id;
    private String maskedPan;
    private long accountId;
    private String expiredDate;
    private String holder;
    private String panTail;
    private String paymentSystem;
    private Status status;
    private boolean showExpiredNotification;
    private CardDesign cardDesign;
    private boolean canLock;
    private boolean canUnlock;

    @Override
    public String getListTitle(final Context c) {
        return maskedPan;
    }

    @Override
    public String getListSubtitle(final Context c) {
        return null;
    }

    @Override
    public String getListInfo(final Context c) {
        return null;
    }

    /**
     * Fills the corp_card_system_pan string resource with the payment system name first and the
     * PAN tail second, in that argument order.
     */
    public String getPanName(final Context c) {
        return c.getString(R.string.corp_card_system_pan, paymentSystem,
                panTail);
    }

    public boolean isShowExpiring(){
        return showExpiredNotification;
    }

    public Status getStatus() {
        return status;
    }

    public long getAccountId() {
        return accountId;
    }

    public String getHolder() {
        return holder;
    }

    public String getPanTail() {
        return panTail;
    }

    public boolean isCanLock() {
        return canLock;
    }

    public boolean isCanUnlock() {
        return canUnlock;
    }

    public String getPaymentSystem() {
        return paymentSystem;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // This is an exact class match, not instanceof, so an instance of any subclass is never
        // equal to a CorporateCard. Two cards are equal when their ids match, and two null ids
        // also count as a match.
        if (o == null || CorporateCard.class != o.getClass()) {
            return false;
        }

        CorporateCard that = (CorporateCard) o;
        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        // Hashes only the id so that it stays consistent with equals; a null id hashes to 0.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String getProductId() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(id);
        dest.writeString(maskedPan);
        dest.writeLong(accountId);
        dest.writeString(expiredDate);
        dest.writeString(holder);
        dest.writeString(panTail);
        dest.writeString(paymentSystem);
        // Status writes just its ordinal; see Status.writeToParcel.
        dest.writeParcelable(status, flags);
        dest.writeByte(showExpiredNotification ? (byte) 1 : (byte) 0);

        // Only the design's logo URL is sent, so a missing design and a design with a null URL
        // both go out as null.
        String cardLogo = null;
        if (cardDesign != null)
            cardLogo = cardDesign.logoUrl;
        dest.writeString(cardLogo);

        dest.writeByte(canLock ? (byte) 1 : (byte) 0);
        dest.writeByte(canUnlock ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding or moving a field on
     * one side without the other shifts every later read.
     */
    public CorporateCard(final Parcel in) {
        id = in.readString();
        maskedPan = in.readString();
        accountId = in.readLong();
        expiredDate = in.readString();
        holder = in.readString();
        panTail = in.readString();
        paymentSystem = in.readString();
        status = in.readParcelable(CorporateCard.class.getClassLoader());
        // Booleans travel as one byte, with 1 for true; any other byte reads as false.
        showExpiredNotification = in.readByte() == 1;
        String logo = in.readString();
        // A CardDesign is built here even from a null logo, so after unparceling cardDesign is
        // non-null and getImageUrl returns whatever URL was written.
        cardDesign = new CardDesign(logo);
        canLock = in.readByte() == 1;
        canUnlock = in.readByte() == 1;
    }

    public static final Creator<CorporateCard> CREATOR =
            new Creator<CorporateCard>() {
                @Override
                public CorporateCard createFromParcel(final Parcel in) {
                    return new CorporateCard(in);
                }

                @Override
                public CorporateCard[] newArray(final int size) {
                    return new CorporateCard[size];
                }
            };

    public String getImageUrl() {
        if (cardDesign != null) {
            return cardDesign.logoUrl;
        }
        return null;
    }

    public static class CardDesign {
        public String logoUrl;

        public CardDesign(final String logoUrl) {
            this.logoUrl = logoUrl;
        }

    }

    /**
     * Each status carries the string resource id of its display title in title.
     */
    public enum Status implements Parcelable {
        WORK(R.string.corp_card_status_work),
        BLOCK(R.string.corp_card_status_block),
        NOT_ACTIVATED(R.string.corp_card_status_not_activated),
        EXPIRED(R.string.corp_card_status_expired),
        REISSUE(R.string.corp_card_status_reissue),
        CLOSED(R.string.corp_card_status_close);


        public int title;

        Status(final int title) {
            this.title = title;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            // Only the ordinal is written, and createFromParcel uses it as an index into values().
            // Reordering or inserting constants therefore changes which status a parceled ordinal
            // maps to, and an ordinal out of range throws ArrayIndexOutOfBoundsException.
            dest.writeInt(this.ordinal());
        }

        public static final Creator<Status> CREATOR = new Creator<Status>() {
            @Override
            public Status createFromParcel(final Parcel source) {
                return Status.values()[source.readInt()];
            }

            @Override
            public Status[] newArray(final int size) {
                return new Status[size];
            }
        };
    }
}
