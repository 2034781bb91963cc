/*
 * Supplies the texts a confirmation screen shows for an action on a free document: the document
 * name as the main info, a title chosen by the inherited action, and a property list. It adds only
 * documentName to ConfirmationInfo's parcelled data, written after the parent's fields.
 */
package ru.taltavia.faktura.jur.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.rostfinance.R;

public class FreeDocConfirmationInfo extends ConfirmationInfo {
	private String documentName;

	public FreeDocConfirmationInfo(String documentName, Action action, String buttonName) {
		super(action, buttonName);
		this.documentName = documentName;
	}

	@Override
	public String getAnalyticsName() {
		return "freedoc";
	}

	@Override
	public String getConfirmInfo(Context context) {
		return documentName;
	}

	@Override
	public String getConfirmInfoTitle(Context context) {
		return context.getString(R.string.document);
	}

	/**
	 * No hint is shown for free documents, so callers receive null.
	 */
	@Override
	public String getConfirmedHint(Context context) {
		return null;
	}

	@Override
	public String getConfirmedTitle(Context context) {
		// SEND, SIGN, SAVE and DELETE each get their own text. Any other action falls back to the
		// generic completion text.
		switch (action) {
			case SEND:
				return context.getString(R.string.free_doc_sent);
			case SIGN:
				return context.getString(R.string.free_doc_signed);
			case SAVE:
				return context.getString(R.string.free_doc_saved);
			case DELETE:
				return context.getString(R.string.free_doc_deleted);
			default:
				return context.getString(R.string.doc_complete);
		}
	}

	@Override
	public ArrayList<PropsInfo> getPropsList(Context context) {
		ArrayList<PropsInfo> propsInfoList = new ArrayList<>();
		Organization organization = BanksHelper.getCurrentOrganization();
		if (organization != null) {
			propsInfoList.add(new PropsInfo(R.string.account_props_org_title, organization.getName()));
		}
		propsInfoList.add(new PropsInfo(R.string.document, documentName));
		return propsInfoList;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parent data goes first. The Parcel constructor calls super(in) before reading
		// documentName, which keeps the same order.
		super.writeToParcel(dest, flags);
		dest.writeString(documentName);
	}

	public FreeDocConfirmationInfo(Parcel in) {
		super(in);
		documentName = in.readString();
	}

	public static final Parcelable.Creator<FreeDocConfirmationInfo> CREATOR = new Parcelable.Creator<FreeDocConfirmationInfo>() {
		@Override
		public FreeDocConfirmationInfo createFromParcel(Parcel in) {
			return new FreeDocConfirmationInfo(in);
		}

		@Override
		public FreeDocConfirmationInfo[] newArray(int size) {
			return new FreeDocConfirmationInfo[size];
		}
	};
}
