/*
 * Describes a client organization with its registration details, names and legal addresses in two
 * languages, per-bank free-document permissions and linked bank ids, and parcels them field by
 * field. The permission checks scan the settings list and answer for one bank id. Equality and
 * hash use only the id, so two copies with different details count as the same organization in
 * sets and maps.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Organization implements Parcelable {

	private long id;
	private String regNumber;
	private String name;
	private String nameEn;
	private String inn;
	private String kpp;
	private String legalAddress;
	private String legalAddressEn;
	private ArrayList<FreeDocBankSettings> freeDocSettings;
	private ArrayList<Long> banks;

	public ArrayList<Long> getBanks() {
		return banks;
	}

	public long getId() {
		return id;
	}

	public String getInn() {
		return inn;
	}

	public String getKpp() {
		return kpp;
	}

	public String getLegalAddress() {
		return legalAddress;
	}

	public String getLegalAddressEn() {
		return legalAddressEn;
	}

	public String getName() {
		return name;
	}

	public String getNameEn() {
		return nameEn;
	}

	public String getRegNumber() {
		return regNumber;
	}

	/**
	 * Returns true as soon as any settings entry allows creating in the given bank. A null
	 * settings list means no rights.
	 */
	public boolean isCanCreateFreeDocInBank(long bankId) {
		if (freeDocSettings == null) return false;
		for (FreeDocBankSettings fds : freeDocSettings) {
			if (fds.isCanCreate(bankId)) return true;
		}
		return false;
	}

	/**
	 * Viewing is granted when any entry allows viewing or creating, so create permission implies
	 * view permission.
	 */
	public boolean isCanViewFreeDocInBank(long bankId) {
		if (freeDocSettings == null) return false;
		for (FreeDocBankSettings fds : freeDocSettings) {
			if (fds.isCanView(bankId) || fds.isCanCreate(bankId)) return true;
		}
		return false;
	}

	public Organization(Parcel in) {
		id = in.readLong();
		regNumber = in.readString();
		name = in.readString();
		nameEn = in.readString();
		inn = in.readString();
		kpp = in.readString();
		legalAddress = in.readString();
		legalAddressEn = in.readString();
		// Pairs with writeTypedList in writeToParcel.
		freeDocSettings = in.createTypedArrayList(FreeDocBankSettings.CREATOR);
		// The bank list is prefixed with its count, and a count of 0 leaves banks null. For
		// example, an empty list writes 0 with no body and is read back as null, not as an empty
		// list.
		int n = in.readInt();
		if (n > 0) {
			banks = new ArrayList<Long>(n);
			in.readList(banks, Long.class.getClassLoader());
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(regNumber);
		dest.writeString(name);
		dest.writeString(nameEn);
		dest.writeString(inn);
		dest.writeString(kpp);
		dest.writeString(legalAddress);
		dest.writeString(legalAddressEn);
		dest.writeTypedList(freeDocSettings);
		// Null and empty lists both write 0 and no list body, which keeps the reader's count check
		// in step.
		int n = banks == null ? 0 : banks.size();
		dest.writeInt(n);
		if (n > 0) dest.writeList(banks);
	}

	public static final Creator<Organization> CREATOR = new Creator<Organization>() {
		@Override
		public Organization createFromParcel(Parcel source) {
			return new Organization(source);
		}

		@Override
		public Organization[] newArray(int size) {
			return new Organization[size];
		}
	};

	@Override
	public boolean equals(Object o) {
		return o instanceof Organization && id == ((Organization)o).id;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into 32 bits as Long.hashCode does, consistent with equals comparing
		// only the id.
		return (int) (id ^ (id >>> 32));
	}
}
