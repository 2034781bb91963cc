package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ScoreRule implements Parcelable {

    public static final Creator<ScoreRule> CREATOR = new Creator<ScoreRule>() {
        @Override
        public ScoreRule createFromParcel(Parcel source) {
            return new ScoreRule(source);
        }

        @Override
        public ScoreRule[] newArray(int size) {
            return new ScoreRule[size];
        }
    };
    private String description;
    private String improveAction;
    private String name;
    private int score;

    /**
     * Reads description, improveAction, name and score. This must match the write order in
     * writeToParcel exactly.
     */
    public ScoreRule(Parcel parcel) {
        description = parcel.readString();
        improveAction = parcel.readString();
        name = parcel.readString();
        score = parcel.readInt();
    }

    public String getDescription() {
        return description;
    }

    public String getImproveAction() {
        return improveAction;
    }

    public int getScore() {
        return score;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The name is written even though it has no getter, because the constructor reads it in this
     * position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(description);
        dest.writeString(improveAction);
        dest.writeString(name);
        dest.writeInt(score);
    }
}
