/*
 * Makes a Play services LocationResult parcelable by writing it as a nested Parcelable. The Parcel
 * constructor reads it back in the same single-field order. Location updates are delivered to the
 * shared callback in this wrapper.
 */
package ru.taltavia.faktura.jur.platform_services.maps.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.LocationResult;

public class LocationResultWrapper implements Parcelable {
    public final LocationResult locationResult;

    public LocationResultWrapper(LocationResult locationResult) {
        this.locationResult = locationResult;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(locationResult, flags);
    }

    public LocationResultWrapper(Parcel in) {
        // Uses LocationResult's class loader so the nested Parcelable can be rebuilt.
        this.locationResult = in.readParcelable(LocationResult.class.getClassLoader());
    }

    public static final Creator<LocationResultWrapper> CREATOR = new Creator<LocationResultWrapper>() {
        @Override
        public LocationResultWrapper createFromParcel(Parcel in) {
            return new LocationResultWrapper(in);
        }

        @Override
        public LocationResultWrapper[] newArray(int size) {
            return new LocationResultWrapper[size];
        }
    };
}
