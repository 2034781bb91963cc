/*
 * SelectItem variant that also carries a picture URL string. It writes id, name, then pictureUrl,
 * and reads back through super(in) followed by pictureUrl. So SelectItem's Parcel constructor must
 * consume exactly id and name, in that order, for the URL to be read correctly.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.os.Parcel;
import android.os.Parcelable;

public class SelectPictureItem extends SelectItem {

    public String pictureUrl;

    public SelectPictureItem(Parcel in) {
        super(in);
        pictureUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(pictureUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SelectPictureItem> CREATOR = new Parcelable.Creator<SelectPictureItem>() {
        @Override
        public SelectPictureItem createFromParcel(Parcel in) {
            return new SelectPictureItem(in);
        }

        @Override
        public SelectPictureItem[] newArray(int size) {
            return new SelectPictureItem[size];
        }
    };
}
