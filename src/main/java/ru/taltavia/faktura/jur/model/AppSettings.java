package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The app's settings from the login answer (mobileApplicationSettings): whether the feedback
 * request is on, and after how many payment actions it opens. Kept across a restart of the
 * activity (MainActivity's saved state).
 */
public class AppSettings implements Parcelable {
    private boolean enabled;
    private int actionCount;

    public boolean isEnabled() {
        return enabled;
    }

    public int getActionCount() {
        return actionCount;
    }

    protected AppSettings(Parcel in) {
        enabled = in.readInt() == 1;
        actionCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(enabled ? 1 : 0);
        dest.writeInt(actionCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AppSettings> CREATOR = new Creator<AppSettings>() {
        @Override
        public AppSettings createFromParcel(Parcel in) {
            return new AppSettings(in);
        }

        @Override
        public AppSettings[] newArray(int size) {
            return new AppSettings[size];
        }
    };
}
