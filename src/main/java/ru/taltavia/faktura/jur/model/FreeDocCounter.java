/*
 * Carries the number of documents, and of urgent ones, for one group identified by id and name, as
 * a Parcelable. writeToParcel and the Parcel constructor share the order count, countUrgent,
 * groupId, groupName; changing one side alone misreads every later field.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FreeDocCounter implements Parcelable {
	private int count;
	private long groupId;

	private int countUrgent;
	private String groupName;

	public int getCount() {
		return count;
	}

	public int getCountUrgent() {
		return countUrgent;
	}

	public long getGroupId() {
		return groupId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(count);
		dest.writeInt(countUrgent);
		dest.writeLong(groupId);
		dest.writeString(groupName);
	}

	public FreeDocCounter(Parcel in) {
		count = in.readInt();
		countUrgent = in.readInt();
		groupId = in.readLong();
		groupName = in.readString();
	}

	public static final Creator<FreeDocCounter> CREATOR = new Creator<FreeDocCounter>() {
		@Override
		public FreeDocCounter createFromParcel(Parcel in) {
			return new FreeDocCounter(in);
		}

		@Override
		public FreeDocCounter[] newArray(int size) {
			return new FreeDocCounter[size];
		}
	};
}
