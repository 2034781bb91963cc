/*
 * Parcelable holder for a file's name, size in bytes and Uri. writeToParcel and the Parcel
 * constructor must keep the same order, name then size then uri, because a Parcel reads values
 * back by position.
 */
package ru.taltavia.faktura.utils;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class FileInfo implements Parcelable {
    public String name;
    public long size;
    public Uri uri;

    public FileInfo(Parcel in) {
        name = in.readString();
        size = in.readLong();
        // The Uri class loader is needed to rebuild the Parcelable Uri.
        uri = in.readParcelable(Uri.class.getClassLoader());
    }

    public static final Creator<FileInfo> CREATOR = new Creator<FileInfo>() {
        @Override
        public FileInfo createFromParcel(Parcel in) {
            return new FileInfo(in);
        }

        @Override
        public FileInfo[] newArray(int size) {
            return new FileInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 declares no special contents such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeLong(size);
        dest.writeParcelable(uri, flags);
    }
}
