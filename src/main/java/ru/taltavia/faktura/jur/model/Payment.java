/*
 * Extends Operation with the amount, state, payment type, a process code, per-action permission
 * flags and a viewed mark. Parceling writes the base fields first and then these in a fixed order,
 * with booleans stored as single bytes of 1 or 0. The process code picks whether the next step is
 * signing, sending or neither. Copying and editing also require a known payment type.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

public class Payment extends Operation implements Viewable {

	private BigDecimal amount;
	private State state;
	private PaymentType paymentType;

	private int processCode;

	private boolean deletionAllowed;
	private boolean copyingAllowed;
	private boolean editingAllowed;
	private boolean revocationAllowed;
	private boolean commissionRequestAllowed;

	private boolean isViewed;

	public Payment(Parcel in) {
		super(in);

		// The amount travels as its decimal string so no precision is lost, and null stays null.
		String v = in.readString();
		amount = v == null ? null : new BigDecimal(v);
		state = in.readParcelable(State.class.getClassLoader());
		// The type travels as the enum name written by name() in writeToParcel.
		paymentType = PaymentType.getByName(in.readString());
		processCode = in.readInt();
		deletionAllowed = in.readByte() == 1;
		copyingAllowed = in.readByte() == 1;
		editingAllowed = in.readByte() == 1;
		revocationAllowed = in.readByte() == 1;
		commissionRequestAllowed = in.readByte() == 1;
		isViewed = in.readByte() == 1;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public PaymentType getPaymentType() {
		return paymentType;
	}

	/**
	 * Code 0 maps to SIGN and 1 to SEND; any other code, such as 2 or -1, gives NONE.
	 */
	public Action getSendOrSignAction() {
		switch (processCode) {
			case 0:
				return Action.SIGN;
			case 1:
				return Action.SEND;
			default:
				return Action.NONE;
		}
	}

	public State getState() {
		return state;
	}

	public boolean isCommissionRequestAllowed() {
		return commissionRequestAllowed;
	}

	public boolean isCopyingAllowed() {
		// A null payment type disables copying even when the flag is set. isEditingAllowed applies
		// the same rule.
		return copyingAllowed && paymentType != null;
	}

	public boolean isDeletionAllowed() {
		return deletionAllowed;
	}

	public boolean isEditingAllowed() {
		return editingAllowed && paymentType != null;
	}

	public boolean isRevocationAllowed() {
		return revocationAllowed;
	}

	@Override
	public boolean isViewed() {
		return isViewed;
	}

	@Override
	public void setViewed() {
		isViewed = true;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		// These writes must keep the exact order of the reads in the Parcel constructor.
		dest.writeString(amount == null ? null : amount.toString());
		dest.writeParcelable(state, flags);
		dest.writeString(paymentType == null ? null : paymentType.name());
		dest.writeInt(processCode);
		dest.writeByte((byte) (deletionAllowed ? 1 : 0));
		dest.writeByte((byte) (copyingAllowed ? 1 : 0));
		dest.writeByte((byte) (editingAllowed ? 1 : 0));
		dest.writeByte((byte) (revocationAllowed ? 1 : 0));
		dest.writeByte((byte) (commissionRequestAllowed ? 1 : 0));
		dest.writeByte((byte) (isViewed ? 1 : 0));
	}

	public static final Creator<Payment> CREATOR = new Creator<Payment>() {
		public Payment createFromParcel(Parcel in) {
			return new Payment(in);
		}

		public Payment[] newArray(int size) {
			return new Payment[size];
		}
	};
}
