/*
 * SelectItem variant that carries the SelectActions a radio choice applies to other form fields.
 * It writes id, name, then the typed action list, and reads back through super(in) followed by the
 * list. So SelectItem's Parcel constructor must consume exactly id and name, in that order, for
 * the list to line up.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SelectActionItem extends SelectItem {

    public ArrayList<SelectAction> actions;

    public SelectActionItem(Parcel in) {
        super(in);
        actions = in.createTypedArrayList(SelectAction.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        // Read back with SelectAction.CREATOR; the list and the creator must use the same element
        // type.
        dest.writeTypedList(actions);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SelectActionItem> CREATOR = new Parcelable.Creator<SelectActionItem>() {
        @Override
        public SelectActionItem createFromParcel(Parcel in) {
            return new SelectActionItem(in);
        }

        @Override
        public SelectActionItem[] newArray(int size) {
            return new SelectActionItem[size];
        }
    };
}
