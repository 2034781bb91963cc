/*
 * Abstract base for a bank operation: id, number, document name, currency, date, purpose, payer
 * and payee accounts, and budget data. All of them are restored from and written to a Parcel in
 * one fixed order. Subclasses call super(in) first and super.writeToParcel first, then append
 * their own fields, so both sides of this order must change together.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;

public abstract class Operation implements AdapterOperation {

	private long id;

	private String number;
	private String docName;
	private Currency currency;

	private String date;
	private String purpose;

	public ClientAccount payer;
	public ClientAccount payee;

	private Budget budget;

	public Operation(Parcel in) {
		id = in.readLong();

		number = in.readString();
		docName = in.readString();
		currency = in.readParcelable(Currency.class.getClassLoader());

		date = in.readString();
		purpose = in.readString();

		// Each nested parcelable is read with its own class loader. A value written as null comes
		// back as null.
		payer = in.readParcelable(ClientAccount.class.getClassLoader());
		payee = in.readParcelable(ClientAccount.class.getClassLoader());
		budget = in.readParcelable(Budget.class.getClassLoader());
	}

	public Budget getBudget() {
		return budget;
	}

	public String getDate() {
		return date;
	}

	public String getNumber() {
		return number;
	}

	/**
	 * Returns the payee, while getOwnAccount returns the payer, whatever the operation's
	 * direction. isDebit is fixed at true in this class.
	 */
	public ClientAccount getOtherAccount() {
		return payee;
	}

	public ClientAccount getOwnAccount() {
		return payer;
	}

	public String getPurpose() {
		return purpose;
	}

	public boolean isDebit() {
		return true;
	}

	public long getId() {
		return id;
	}

	public String getDocName() {
		return docName;
	}

	public String getCurrencyCode() {
		// A missing currency yields a null code instead of throwing.
		return currency == null ? null : currency.getCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);

		dest.writeString(number);
		dest.writeString(docName);
		dest.writeParcelable(currency, flags);

		dest.writeString(date);
		dest.writeString(purpose);

		dest.writeParcelable(payer, flags);
		dest.writeParcelable(payee, flags);
		dest.writeParcelable(budget, flags);
	}
}
