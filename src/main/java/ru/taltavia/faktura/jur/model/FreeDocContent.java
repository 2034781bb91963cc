/*
 * Holds a free document's recipient, sender and a content field whose sub-fields make up the body.
 * The parcel order is content, recipient, sender, which is not the declaration order, and the
 * Parcel constructor must keep the same order.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class FreeDocContent implements Parcelable {
	private String recipient;
	private String sender;
	private FreeDocField content;

	/**
	 * Returns null rather than an empty list when no content is set, so callers must check for
	 * null.
	 */
	public ArrayList<FreeDocField> getContentFields() {
		return content != null ? content.getFields() : null;
	}

	public String getRecipient() {
		return recipient;
	}

	public String getSender() {
		return sender;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(this.content, flags);
		dest.writeString(this.recipient);
		dest.writeString(this.sender);
	}

	public FreeDocContent(Parcel in) {
		this.content = in.readParcelable(FreeDocField.class.getClassLoader());
		this.recipient = in.readString();
		this.sender = in.readString();
	}

	public static final Creator<FreeDocContent> CREATOR = new Creator<FreeDocContent>() {
		@Override
		public FreeDocContent createFromParcel(Parcel source) {
			return new FreeDocContent(source);
		}

		@Override
		public FreeDocContent[] newArray(int size) {
			return new FreeDocContent[size];
		}
	};
}
