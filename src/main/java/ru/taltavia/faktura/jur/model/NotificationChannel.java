/*
 * Holds one notification delivery channel, made of a delivery type, an address and an id, and
 * carries it between Android components through a Parcel. The Parcel constructor reads the fields
 * in the same order that writeToParcel writes them.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationChannel implements Parcelable {
	private String notificationDeliveryType;
	private String address;
	private long id;

	public String getAddress() {
		return address;
	}

	public long getId() {
		return id;
	}

	/**
	 * Only the exact, case-sensitive string "PUSH" counts, and a null delivery type gives false.
	 */
	public boolean isPushType() {
		return "PUSH".equals(notificationDeliveryType);
	}

	/**
	 * The reads must stay in step with writeToParcel: type, then address, then id. Reordering
	 * either side shifts every later value.
	 */
	public NotificationChannel(Parcel in) {
		notificationDeliveryType = in.readString();
		address = in.readString();
		id = in.readLong();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(notificationDeliveryType);
		dest.writeString(address);
		dest.writeLong(id);
	}

	public static final Creator<NotificationChannel> CREATOR = new Creator<NotificationChannel>() {
		@Override
		public NotificationChannel createFromParcel(Parcel source) {
			return new NotificationChannel(source);
		}

		@Override
		public NotificationChannel[] newArray(int size) {
			return new NotificationChannel[size];
		}
	};
}
