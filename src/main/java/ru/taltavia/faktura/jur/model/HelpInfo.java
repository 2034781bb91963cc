/*
 * Immutable title, text and subtext of a help entry, carried between Android components as a
 * Parcelable.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

public class HelpInfo implements Parcelable{

    /**
     * Final fields set only by the two constructors, so an instance never changes after creation.
     */
    private final String title;
    private final String text;
    private final String subText;

    public HelpInfo(String title, String text, String subText) {
        this.title = title;
        this.text = text;
        this.subText = subText;
    }

    public String getSubText() {
        return subText;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.text);
        dest.writeString(this.subText);
    }

    public HelpInfo(Parcel in) {
        this.title = in.readString();
        this.text = in.readString();
        this.subText = in.readString();
    }

    public static final Parcelable.Creator<HelpInfo> CREATOR = new Parcelable.Creator<HelpInfo>() {
        @Override
        public HelpInfo createFromParcel(Parcel source) {
            return new HelpInfo(source);
        }

        @Override
        public HelpInfo[] newArray(int size) {
            return new HelpInfo[size];
        }
    };
}
