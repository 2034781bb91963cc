/*
 * Describes one scoring rule with its name, description, improvement advice and point value. It is
 * rebuilt from a Parcel and shown in a row of views by setAml.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import ru.taltavia.faktura.jur.rostfinance.R;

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
     * Reads description, improveAction, name and score in the same order that writeToParcel writes
     * them.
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(description);
        dest.writeString(improveAction);
        dest.writeString(name);
        dest.writeInt(score);
    }

    /**
     * Shows the rule in a white-accounting row: its name, what it checks and how to improve it,
     * and its score with a mark: gained points, lost points, or none yet.
     */
    public void setAml(TextView status, TextView title, TextView description, View row) {
        title.setText(name);
        // Shows only description when improveAction is empty, only improveAction when description
        // is empty, and otherwise both on separate lines. When both are empty the text is empty or
        // null, and the description view is hidden.
        String text = TextUtils.isEmpty(improveAction) ? this.description
                : TextUtils.isEmpty(this.description) ? improveAction : this.description + "\n" + improveAction;
        description.setText(text);
        description.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        // Positive scores get an explicit plus sign: 5 shows "+5", -3 shows "-3", and 0 shows "0"
        // together with the attention icon.
        status.setText(score > 0 ? "+" + score : String.valueOf(score));
        status.setCompoundDrawablesWithIntrinsicBounds(score > 0 ? R.drawable.ic_aml_ok
                : score < 0 ? R.drawable.ic_aml_error : R.drawable.ic_aml_attention, 0, 0, 0);
        row.setVisibility(View.VISIBLE);
    }
}
