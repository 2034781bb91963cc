/*
 * Holds the criteria used to narrow a list: account, motions type, an amount range with an
 * exact-amount flag, a date range, a set of payment states and a currency. Setters change it in
 * place, and getIfDefined turns a filter with no narrowing criteria into null. equals and hashCode
 * cover every field, so two filters with the same criteria compare equal. It is passed around as a
 * Parcelable, so the Parcel constructor must read fields in exactly the order writeToParcel writes
 * them.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.collection.ArraySet;

import ru.taltavia.faktura.jur.rostfinance.R;

public class Filter implements RangeFilter, Parcelable {

	/**
	 * getIfDefined treats exactly this value as "no motions type chosen".
	 */
	private String motionsType = "ALL";
	/**
	 * -1 marks no account; getAccountId reports any value of zero or below as null.
	 */
	private long accountId = -1;
	private String minAmount;
	private String maxAmount;
	private boolean isExactAmount;
	private String accountNumber;
	private String dateFrom;
	private String dateTo;
	/**
	 * Starts empty with room for four states; the Parcel constructor replaces it only when the
	 * array it reads is non-null, otherwise this empty set stays.
	 */
	private ArraySet<State> stateGroup = new ArraySet<>(4);
	private boolean isMotionsFilter;
	private Currency currency;

	public Filter(boolean isMotionsFilter) {
		this.isMotionsFilter = isMotionsFilter;
	}

	public Filter(boolean isMotionsFilter, Currency currency) {
		this(isMotionsFilter);
		this.currency = currency;
	}

	/**
	 * Read order must match writeToParcel: account id, account number, motions type, min, max,
	 * exact flag, dates, states, motions flag, currency. Changing one side alone shifts every
	 * later read.
	 */
	public Filter(Parcel in) {
		accountId = in.readLong();
		accountNumber = in.readString();
		motionsType = in.readString();
		minAmount = in.readString();
		maxAmount = in.readString();
		// Booleans travel as a single byte, 1 for true.
		isExactAmount = in.readByte() == 1;
		dateFrom = in.readString();
		dateTo = in.readString();
		// States arrive as their enum names and are turned back into constants through getByName,
		// which ignores case.
		String[] states = in.createStringArray();
		if (states != null) {
			stateGroup = new ArraySet<>(states.length);
			for (String stateStr : states) {
				State state = State.getByName(stateStr);
				stateGroup.add(state);
			}
		}
		isMotionsFilter = in.readByte() == 1;
		currency = in.readParcelable(Currency.class.getClassLoader());
	}

	public void addState(State state) {
		stateGroup.add(state);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Requires the exact class, so an instance of a subclass never equals a Filter.
		if (obj == null || Filter.class != obj.getClass()) {
			return false;
		}

		final Filter filter = (Filter) obj;

		if (accountId != filter.accountId) {
			return false;
		}
		if (isExactAmount != filter.isExactAmount) {
			return false;
		}
		if (isMotionsFilter != filter.isMotionsFilter) {
			return false;
		}
		if (accountNumber != null ? !accountNumber.equals(filter.accountNumber) : filter.accountNumber != null) {
			return false;
		}
		if (motionsType != null ? !motionsType.equals(filter.motionsType) : filter.motionsType != null) {
			return false;
		}
		if (minAmount != null ? !minAmount.equals(filter.minAmount) : filter.minAmount != null) {
			return false;
		}
		if (maxAmount != null ? !maxAmount.equals(filter.maxAmount) : filter.maxAmount != null) {
			return false;
		}
		if (dateFrom != null ? !dateFrom.equals(filter.dateFrom) : filter.dateFrom != null) {
			return false;
		}
		if (dateTo != null ? !dateTo.equals(filter.dateTo) : filter.dateTo != null) {
			return false;
		}
		// ArraySet equality compares contents, so the order in which states were added doesn't
		// matter.
		if (stateGroup != null ? !stateGroup.equals(filter.stateGroup) : filter.stateGroup != null) {
			return false;
		}
		return currency != null ? currency.equals(filter.currency) : filter.currency == null;
	}

	/**
	 * Example: the default -1 and 0 both give null, while 42 gives 42, so callers see null instead
	 * of a sentinel.
	 */
	public Long getAccountId() {
		return accountId > 0 ? accountId : null;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public Currency getCurrency() {
		return currency;
	}

	public String getDateFrom() {
		return dateFrom;
	}

	public String getDateTo() {
		return dateTo;
	}

	/**
	 * Returns null when nothing narrows the list: no positive account id, motions type "ALL", no
	 * states, both amounts null, and both dates null or empty. Amounts are tested against null
	 * only, so an empty amount string counts as a criterion. Account number, currency and the
	 * exact flag are not checked, so a filter holding only those still yields null.
	 */
	public Filter getIfDefined() {
		return accountId <= 0 && "ALL".equals(motionsType) && stateGroup.isEmpty() &&
				minAmount == null && maxAmount == null && TextUtils.isEmpty(dateFrom) && TextUtils.isEmpty(dateTo) ? null : this;
	}

	public String getMaxAmount() {
		return maxAmount;
	}

	public String getMinAmount() {
		return minAmount;
	}

	public String getMotionsType() {
		return motionsType;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into 32 bits by XOR of its halves. For the default -1 both halves
		// are all ones, so the seed is 0. Each further field is added after multiplying the
		// running value by 31, over the same fields equals compares.
		int result = (int) (accountId ^ (accountId >>> 32));
		result = 31 * result + (accountNumber != null ? accountNumber.hashCode() : 0);
		result = 31 * result + (motionsType != null ? motionsType.hashCode() : 0);
		result = 31 * result + (minAmount != null ? minAmount.hashCode() : 0);
		result = 31 * result + (maxAmount != null ? maxAmount.hashCode() : 0);
		result = 31 * result + (isExactAmount ? 1 : 0);
		result = 31 * result + (dateFrom != null ? dateFrom.hashCode() : 0);
		result = 31 * result + (dateTo != null ? dateTo.hashCode() : 0);
		result = 31 * result + (stateGroup != null ? stateGroup.hashCode() : 0);
		result = 31 * result + (isMotionsFilter ? 1 : 0);
		result = 31 * result + (currency != null ? currency.hashCode() : 0);
		return result;
	}

	public boolean isExactAmount() {
		return isExactAmount;
	}

	/**
	 * RangeFilter view of the amount range: from is minAmount, to is maxAmount, and exact is
	 * isExactAmount.
	 */
	@Override
	public String getFromValue() {
		return minAmount;
	}

	@Override
	public String getToValue() {
		return maxAmount;
	}

	@Override
	public boolean isExactValue() {
		return isExactAmount;
	}

	public boolean isMotionsFilter() {
		return isMotionsFilter;
	}

	public void removeState(State state) {
		stateGroup.remove(state);
	}

	public void setAccountId(long accountId) {
		this.accountId = accountId;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public void setDateFrom(String dateFrom) {
		this.dateFrom = dateFrom;
	}

	public void setDateTo(String dateTo) {
		this.dateTo = dateTo;
	}

	public void setExactAmount(boolean exactAmount) {
		isExactAmount = exactAmount;
	}

	public void setMaxAmount(String maxAmount) {
		this.maxAmount = maxAmount;
	}

	public void setMinAmount(String minAmount) {
		this.minAmount = minAmount;
	}

	public void setMotionsType(String motionsType) {
		this.motionsType = motionsType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(accountId);
		dest.writeString(accountNumber);
		dest.writeString(motionsType);
		dest.writeString(minAmount);
		dest.writeString(maxAmount);
		dest.writeByte((byte) (isExactAmount ? 1 : 0));
		dest.writeString(dateFrom);
		dest.writeString(dateTo);
		// Turns the set into enum names by index through valueAt; the reader rebuilds the set from
		// these names with getByName.
		String[] states = new String[stateGroup.size()];
		for (int i = 0; i < stateGroup.size(); i++) {
			states[i] = stateGroup.valueAt(i).name();
		}
		dest.writeStringArray(states);
		dest.writeByte((byte) (isMotionsFilter ? 1 : 0));
		dest.writeParcelable(currency, flags);
	}

	/**
	 * Each payment state carries a title resource, an icon, two empty-list texts (one for
	 * payments, one for documents) and a page name string.
	 */
	public enum State {
		DRAFT(R.string.group_draft, R.drawable.ic_tab_draft, R.string.no_draft_payments, R.string.no_draft_payments, "payment-draft-page"),
		PROCESSED(R.string.group_executed, R.drawable.ic_tab_processed, R.string.no_processed_payments, R.string.no_processed_documents, "payment-processed-page"),
		RETURNED(R.string.group_returned, R.drawable.ic_tab_returned, R.string.no_returned_payments, R.string.no_returned_documents, "payment-returned-page"),
		TO_SIGN(R.string.group_to_sign, R.drawable.ic_tab_signed, R.string.no_sign_payments, R.string.no_sign_documents, "payment-to-sign-page"),
		WAIT(R.string.group_wait, R.drawable.ic_tab_waiting, R.string.no_waiting_payments, R.string.no_waiting_documents, "payment-await-page");

		private int name;
		private int icon;
		private String pageName;
		private int emptyText;
		private int emptyDocText;

		/**
		 * The argument order is name, icon, emptyText, emptyDocText, pageName, which is not the
		 * field order. The constants above must follow this argument order.
		 */
		State(int name, int icon, int emptyText, int emptyDocText, String pageName) {
			this.name = name;
			this.icon = icon;
			this.emptyText = emptyText;
			this.emptyDocText = emptyDocText;
			this.pageName = pageName;
		}

		/**
		 * Matches the constant's Java name ignoring case, so "to_sign" gives TO_SIGN. Returns null
		 * when nothing matches, including for a null name, because equalsIgnoreCase(null) is
		 * false.
		 */
		public static State getByName(String name) {
			for (State state : State.values()) {
				if (state.name().equalsIgnoreCase(name)) {
					return state;
				}
			}
			return null;
		}

		/**
		 * A null state gets the draft image, and so does the fallback after the switch.
		 */
		public static int getEmptyImageForState(State state) {
			if (state == null) {
				return R.drawable.empty_payments_draft;
			}
			switch (state) {
				case DRAFT:
					return R.drawable.empty_payments_draft;
				case WAIT:
					return R.drawable.empty_payments_wait;
				case TO_SIGN:
					return R.drawable.empty_payments_to_sign;
				case RETURNED:
					return R.drawable.empty_payments_returned;
				case PROCESSED:
					return R.drawable.empty_payments_processed;
			}
			return R.drawable.empty_payments_draft;
		}

		public int getEmptyDocText() {
			return emptyDocText;
		}

		public int getEmptyText() {
			return emptyText;
		}

		public int getIcon() {
			return icon;
		}

		public int getName() {
			return name;
		}

		public String getPageName() {
			return pageName;
		}
	}

	public static final Parcelable.Creator<Filter> CREATOR
			= new Parcelable.Creator<Filter>() {
		@Override
		public Filter createFromParcel(Parcel in) {
			return new Filter(in);
		}

		@Override
		public Filter[] newArray(int size) {
			return new Filter[size];
		}
	};
}
