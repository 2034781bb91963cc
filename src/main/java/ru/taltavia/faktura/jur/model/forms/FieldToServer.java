/*
 * A request key and value pair sent to the server for one form field, with an optional type,
 * parcelled in the order reqKey, value, type. equals and hashCode use only reqKey and value, so
 * two entries that differ only in type count as equal. Both must be non-null whenever either
 * method runs.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.os.Parcel;
import android.os.Parcelable;

public class FieldToServer implements Parcelable {

	public static final Creator<FieldToServer> CREATOR = new Creator<FieldToServer>() {
		@Override
		public FieldToServer createFromParcel(Parcel in) {
			return new FieldToServer(in);
		}

		@Override
		public FieldToServer[] newArray(int size) {
			return new FieldToServer[size];
		}
	};
	private String reqKey;
	private String value;
	private String type;

	/**
	 * type stays null; it is written and read back as a null string.
	 */
	public FieldToServer(String reqKey, String value) {
		this.reqKey = reqKey;
		this.value = value;
	}

	public FieldToServer(String reqKey, String value, String type) {
		this.reqKey = reqKey;
		this.value = value;
		this.type = type;
	}

	public FieldToServer(Parcel in) {
		reqKey = in.readString();
		value = in.readString();
		type = in.readString();
	}

	public String getReqKey() {
		return reqKey;
	}

	public String getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	@Override
	public int hashCode() {
		// For example, a key hash of 5 and a value hash of 7 give 31*5+7 = 162.
		int result = reqKey.hashCode();
		result = 31 * result + value.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;

		FieldToServer that = (FieldToServer) obj;

		return reqKey.equals(that.reqKey) && value.equals(that.value);

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(reqKey);
		dest.writeString(value);
		dest.writeString(type);
	}
}
