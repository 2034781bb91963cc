/*
 * An immutable name and value pair sent with a request. It is compared by both strings and written
 * to a Parcel as two strings in the same order they are read back.
 */
package ru.taltavia.faktura.network.request;

import android.os.Parcel;
import android.os.Parcelable;

public class Parameter implements Parcelable {

	public final String name;
	public final String value;

	/**
	 * equals and hashCode call into both strings, so neither may be null; Request.appendParameter
	 * already drops null or empty ones.
	 */
	public Parameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || Parameter.class != o.getClass()) return false;
		Parameter parameter = (Parameter) o;
		return name.equals(parameter.name) && value.equals(parameter.value);
	}

	@Override
	public int hashCode() {
		int result = name.hashCode();
		result = 31 * result + value.hashCode();
		return result;
	}

	@Override
	public String toString() {
		return new StringBuilder("name='")
				.append(name).append('\'')
				.append(", value='")
				.append(value).append('\'')
				.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes name, then value; the Parcel constructor must read them in this order.
		dest.writeString(name);
		dest.writeString(value);
	}

	public Parameter(Parcel in) {
		name = in.readString();
		value = in.readString();
	}

	public static final Creator<Parameter> CREATOR = new Creator<Parameter>() {
		@Override
		public Parameter createFromParcel(Parcel source) {
			return new Parameter(source);
		}

		@Override
		public Parameter[] newArray(int size) {
			return new Parameter[size];
		}
	};
}
