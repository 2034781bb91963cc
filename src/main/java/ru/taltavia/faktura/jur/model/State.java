/*
 * Describes the current status of a statement: display name, user, status group code, change date,
 * and notes. The group code goes into the Parcel as its enum name and comes back by a search over
 * PaymentStateGroup values. Any null, empty, or unmatched code becomes UNKNOWN.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import ru.taltavia.faktura.jur.utils.TimeUtils;

public class State implements Parcelable {

    // text for view
    private String name;

    // user's name as registered statement
    private String userName;

    // state group code
    private PaymentStateGroup code;

    // date when state have been changed
    private String date;

    // notes, comments, remarks
    private String notes;

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return name and date separated by a space
	 */
    public String getNameAndDate() {
		// Joins name and the date part returned by TimeUtils.substringDate with a space; string
		// concatenation renders a null name as "null".
		return name + " " + TimeUtils.substringDate(date);
	}

	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * @return the group
	 */
    public PaymentStateGroup getCode() {
        // Callers never get null; a missing group reads as UNKNOWN.
        return code == null ? PaymentStateGroup.UNKNOWN : code;
    }

	/**
	 * @return the date
	 */
	public String getDate() {
		return date;
	}

	/**
	 * @return the notes
	 */
	public String getNotes() {
		return notes;
	}

    public State(Parcel in) {
        name = in.readString();
        userName = in.readString();
        String valueOf = in.readString();

        // A null or empty string gives UNKNOWN. Otherwise it does a linear search comparing
        // against toString(), and no match gives UNKNOWN. The writer uses name(), so
        // round-tripping relies on toString() returning the same text as name().
        if (!TextUtils.isEmpty(valueOf)) {
            PaymentStateGroup[] values = PaymentStateGroup.values();
            PaymentStateGroup result = PaymentStateGroup.UNKNOWN;
            for (PaymentStateGroup p : values) {
                if (valueOf.equals(p.toString())) {
                    result = p;
                    break;
                }
            }
            code = result;
        } else {
            code = PaymentStateGroup.UNKNOWN;
        }

        date = in.readString();
        notes = in.readString();
    }

    public static final Creator<State> CREATOR = new Creator<State>() {
        @Override
        public State createFromParcel(Parcel in) {
            return new State(in);
        }

        @Override
        public State[] newArray(int size) {
            return new State[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(userName);
        // A null code is written as null and read back as UNKNOWN.
        dest.writeString(code == null ? null: code.name());
        dest.writeString(date);
        dest.writeString(notes);
    }
}
