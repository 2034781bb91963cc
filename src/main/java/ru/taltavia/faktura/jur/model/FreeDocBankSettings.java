/*
 * Holds per-bank permissions for free documents and is rebuilt from a Parcel in the order it was
 * written: id first, then the three flag bytes. Each permission check passes only for the matching
 * id.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FreeDocBankSettings implements Parcelable {
	private long bankId;
	private boolean canView;
	private boolean canCreate;
	private boolean canSign;

	public FreeDocBankSettings(Parcel in) {
		bankId = in.readLong();
		canView = in.readByte() != 0;
		canCreate = in.readByte() != 0;
		canSign = in.readByte() != 0;
	}

	/**
	 * True only when the given id equals the stored bankId and viewing is allowed. Any other id
	 * gives false whatever the flag, and isCanCreate applies the same rule.
	 */
	public boolean isCanView(long accountId) {
		return bankId == accountId && canView;
	}

	public boolean isCanCreate(long accountId) {
		return bankId == accountId && canCreate;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(bankId);
		dest.writeByte((byte) (canView ? 1 : 0));
		dest.writeByte((byte) (canCreate ? 1 : 0));
		dest.writeByte((byte) (canSign ? 1 : 0));
	}

	public static final Creator<FreeDocBankSettings> CREATOR = new Creator<FreeDocBankSettings>() {
		@Override
		public FreeDocBankSettings createFromParcel(Parcel in) {
			return new FreeDocBankSettings(in);
		}

		@Override
		public FreeDocBankSettings[] newArray(int size) {
			return new FreeDocBankSettings[size];
		}
	};
}
