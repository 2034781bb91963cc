/*
 * Describes one free-form document in a list: id, date, number, name, state and flags for urgency,
 * editing, copying, attachments and linked documents. After construction only the viewed flag
 * changes, through setViewed. isSignAvailable derives its answer from the signatureAvailability
 * text. The Parcel constructor must read fields in the same order writeToParcel writes them.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FreeDoc implements Parcelable, Viewable {
	private long id;
	private String date;
	private String number;
	private String name;
	private State state;
	private boolean isViewed;
	private boolean isUrgent;
	private boolean isEditable;
	private boolean isCopyable;
	private boolean hasAttachments;
	private boolean hasSourceDocument;
	private boolean hasAnsweredDocuments;
	/**
	 * Raw availability text; isSignAvailable maps it to an Action before deciding.
	 */
	private String signatureAvailability;

	public String getDate() {
		return date;
	}

	@Override
	public void setViewed() {
		isViewed = true;
	}

	@Override
	public boolean isViewed() {
		return isViewed;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public State getState() {
		return state;
	}

	public boolean isCopyable() {
		return isCopyable;
	}

	public boolean isEditable() {
		return isEditable;
	}

	public boolean isHasAnsweredDocuments() {
		return hasAnsweredDocuments;
	}

	public boolean isHasAttachments() {
		return hasAttachments;
	}

	public boolean isHasSourceDocument() {
		return hasSourceDocument;
	}

	/**
	 * Signing counts as available whenever the mapped action is anything other than Action.NONE.
	 */
	public boolean isSignAvailable() {
		Action signAction = Action.getActionByAvailability(signatureAvailability);
		return !Action.NONE.equals(signAction);
	}

	public boolean isUrgent() {
		return isUrgent;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(date);
		dest.writeString(number);
		dest.writeString(name);
		// The state is written as a Parcelable and read back with State's class loader.
		dest.writeParcelable(state, flags);
		// Seven flags follow, one byte each; the reader treats any nonzero byte as true.
		dest.writeByte((byte) (isViewed ? 1 : 0));
		dest.writeByte((byte) (isUrgent ? 1 : 0));
		dest.writeByte((byte) (isEditable ? 1 : 0));
		dest.writeByte((byte) (isCopyable ? 1 : 0));
		dest.writeByte((byte) (hasAttachments ? 1 : 0));
		dest.writeByte((byte) (hasSourceDocument ? 1 : 0));
		dest.writeByte((byte) (hasAnsweredDocuments ? 1 : 0));
		dest.writeString(signatureAvailability);
	}

	/**
	 * Mirrors writeToParcel exactly: id, date, number, name, state, the seven flags in the same
	 * order, then signature availability.
	 */
	public FreeDoc(Parcel in) {
		this.id = in.readLong();
		this.date = in.readString();
		this.number = in.readString();
		this.name = in.readString();
		this.state = in.readParcelable(State.class.getClassLoader());
		this.isViewed = in.readByte() != 0;
		this.isUrgent = in.readByte() != 0;
		this.isEditable = in.readByte() != 0;
		this.isCopyable = in.readByte() != 0;
		this.hasAttachments = in.readByte() != 0;
		this.hasSourceDocument = in.readByte() != 0;
		this.hasAnsweredDocuments = in.readByte() != 0;
		this.signatureAvailability = in.readString();
	}

	public static final Parcelable.Creator<FreeDoc> CREATOR
			= new Parcelable.Creator<FreeDoc>() {
		@Override
		public FreeDoc createFromParcel(Parcel source) {
			return new FreeDoc(source);
		}

		@Override
		public FreeDoc[] newArray(int size) {
			return new FreeDoc[size];
		}
	};
}
