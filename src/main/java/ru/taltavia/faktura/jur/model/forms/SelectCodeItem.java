/*
 * Code directory entry that reuses SelectItem's id and name parceling unchanged.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A lookup entry of the KBK and OKTMO code directories (SearchType).
 */
public class SelectCodeItem extends SelectItem {

    public SelectCodeItem(Parcel in) {
        super(in);
    }

    /**
     * Its own CREATOR makes a parceled entry come back as a SelectCodeItem and not as a plain
     * SelectItem built by the inherited CREATOR.
     */
    public static final Parcelable.Creator<SelectCodeItem> CREATOR = new Parcelable.Creator<SelectCodeItem>() {
        @Override
        public SelectCodeItem createFromParcel(Parcel in) {
            return new SelectCodeItem(in);
        }

        @Override
        public SelectCodeItem[] newArray(int size) {
            return new SelectCodeItem[size];
        }
    };
}
