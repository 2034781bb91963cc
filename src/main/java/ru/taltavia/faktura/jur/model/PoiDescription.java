/*
 * Holds the description, phone numbers and web links of one organization shown on a map, and
 * carries them between Android components as a Parcelable. Instances come only from a Parcel
 * through CREATOR, because the sole constructor is private. getPhones and getUrls reduce the
 * stored FieldToServer lists to their non-empty string values.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.jur.model.forms.FieldToServer;

/**
 * Описание конкретной организации на карте
 */

public class PoiDescription implements Parcelable {
    private String description;
    private List<FieldToServer> phones;
    private List<FieldToServer> urls;

    /**
     * Reads description, phones and urls in the same order that writeToParcel writes them;
     * changing one side without the other shifts every later value.
     */
    private PoiDescription(Parcel parcel) {
        description = parcel.readString();
        phones = parcel.createTypedArrayList(FieldToServer.CREATOR);
        urls = parcel.createTypedArrayList(FieldToServer.CREATOR);
    }

    public String getDescription() {
        return description;
    }

    /**
     * Builds a new list on each call. A null phones list yields an empty list, and entries whose
     * value is null or empty are dropped, so phones with values "123" and "" give ["123"].
     */
    public List<String> getPhones() {
        List<String> result = new ArrayList<>();
        if (phones != null) {
            for (FieldToServer phone : phones) {
                if (!TextUtils.isEmpty(phone.getValue())) {
                    result.add(phone.getValue());
                }
            }
        }
        return result;
    }

    /**
     * Applies the same filtering as getPhones to urls.
     */
    public List<String> getUrls() {
        List<String> result = new ArrayList<>();
        if (urls != null) {
            for (FieldToServer url : urls) {
                if (!TextUtils.isEmpty(url.getValue())) {
                    result.add(url.getValue());
                }
            }
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(description);
        dest.writeTypedList(phones);
        dest.writeTypedList(urls);
    }

    public static final Creator<PoiDescription> CREATOR = new Creator<PoiDescription>() {
        @Override
        public PoiDescription createFromParcel(Parcel source) {
            return new PoiDescription(source);
        }

        @Override
        public PoiDescription[] newArray(int size) {
            return new PoiDescription[size];
        }
    };
}
