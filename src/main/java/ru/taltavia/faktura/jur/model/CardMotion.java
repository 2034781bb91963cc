/*
 * Represents one card operation as an AdapterOperation, with its own amount, currency and hold
 * flag. For currency, document name, number and purpose it falls back to a linked Motion. It is
 * parcelled field by field, with the amount stored as a string.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

public class CardMotion implements AdapterOperation {

    private String id;
    private String date;
    private String details;
    private String correspondentInfo;
    private BigDecimal amount;
    private Currency currency;
    private Boolean hold;
    private Motion motion;

    public CardMotion(Parcel in) {
        id = in.readString();
        date = in.readString();
        details = in.readString();
        correspondentInfo = in.readString();
        String amount = in.readString();
        // The amount travels as its decimal string, so the BigDecimal keeps its exact digits and
        // scale. A null string restores a null amount.
        this.amount = amount == null ? null : new BigDecimal(amount);
        currency = in.readParcelable(Currency.class.getClassLoader());
        // Any non-zero byte means true, so hold is never null after unparcelling.
        hold = in.readByte() != 0;
        motion = in.readParcelable(Motion.class.getClassLoader());
    }

    @Override
    public BigDecimal getAmount() {
        return amount;
    }

    public String getCorrespondentInfo() {
        return correspondentInfo;
    }

    public String getCurrencyCode() {
        // Uses the card's own currency code first and the Motion's code only when currency is
        // null. Returns null when both are missing.
        return currency != null ? currency.getCode() : (motion != null ? motion.getCurrencyCode() : null);
    }

    @Override
    public String getDate() {
        return date;
    }

    public String getDetails() {
        return details;
    }

    public String getDocName() {
        return motion != null ? motion.getDocName() : null;
    }

    public Motion getMotion() {
        return motion;
    }

    public String getNumber() {
        return motion != null ? motion.getNumber() : null;
    }

    public String getPurpose() {
        return motion != null ? motion.getPurpose() : null;
    }

    public boolean isHold() {
        // A null hold counts as held, so this returns true unless hold is explicitly false.
        return hold == null || hold;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(date);
        dest.writeString(details);
        dest.writeString(correspondentInfo);
        dest.writeString(amount != null ? amount.toString() : null);
        dest.writeParcelable(currency, flags);
        // Writes isHold() rather than the field, so a null hold is sent as byte 1 and is read back
        // as true.
        dest.writeByte((byte)(isHold() ? 1 : 0));
        dest.writeParcelable(motion, flags);
    }

    public static final Parcelable.Creator<CardMotion> CREATOR = new Parcelable.Creator<CardMotion>() {

        public CardMotion createFromParcel(Parcel in) {
            return new CardMotion(in);
        }

        @Override
        public CardMotion[] newArray(int size) {
            return new CardMotion[size];
        }
    };
}
