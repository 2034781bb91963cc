/*
 * Loads the list of loans for the current organisation and bank. The constructor posts both ids,
 * and parse reads the reply's "loanList" member into Loan objects. It stores an empty list when
 * that member is absent. CREATOR and the Parcel constructor rebuild the request from base-class
 * state alone.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.Loan;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class GetLoansRequest extends Request {

	/**
	 * The TypeToken keeps the generic element type, so Gson yields Loan objects in an ArrayList.
	 */
	public static final Type LIST_TYPE = new TypeToken<ArrayList<Loan>>() {
	}.getType();

	public GetLoansRequest() {
		super("json/loan/getList", NetworkConnection.Method.POST);
		appendParameter("clientId", BanksHelper.getCurrentOrgId());
		appendParameter("bankId", BanksHelper.getCurrentBankId());
	}

	@Override
	public Bundle parse(String data) throws JSONException, CustomRequestException {
		JsonElement json = ErrorHandler.processErrors(data);
		ArrayList<Loan> loans = null;
		JsonObject jsonobj = json.getAsJsonObject();
		// "loanList" is a member of the root object. If it is missing or JSON null, get and
		// fromJson give null.
		loans = new Gson().fromJson(jsonobj.get("loanList"), LIST_TYPE);

		Bundle result = new Bundle();
		// Replacing null with an empty list means readers of this key always receive a list. For
		// example, a reply of {} yields zero loans instead of null.
		result.putParcelableArrayList("json/loan/getList", loans != null ? loans : new ArrayList<Loan>());
		return result;
	}

	public static final Parcelable.Creator<GetLoansRequest> CREATOR = new Parcelable.Creator<GetLoansRequest>() {
		public GetLoansRequest createFromParcel(Parcel source) {
			return new GetLoansRequest(source);
		}

		public GetLoansRequest[] newArray(int size) {
			return new GetLoansRequest[size];
		}
	};

	public GetLoansRequest(Parcel source) {
		super(source);
	}
}
