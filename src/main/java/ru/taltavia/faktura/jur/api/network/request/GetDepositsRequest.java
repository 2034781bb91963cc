/*
 * Fetches the current organisation's deposits. The constructor builds a POST to the deposit list
 * endpoint with client and bank ids, and parse turns the reply's "deposits" member into a Deposit
 * list stored in a Bundle. CREATOR and the Parcel constructor rebuild the request from a Parcel,
 * and all of its state comes from the base class.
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
import ru.taltavia.faktura.jur.model.Deposit;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class GetDepositsRequest extends Request {

	/**
	 * A TypeToken subclass keeps the full generic type at runtime, so Gson builds an ArrayList of
	 * Deposit objects rather than a list of raw maps.
	 */
	public static final Type LIST_TYPE = new TypeToken<ArrayList<Deposit>>() {
	}.getType();

	public GetDepositsRequest() {
		super("json/deposit/getList", NetworkConnection.Method.POST);
		// Both ids are read from BanksHelper when the request is constructed.
		appendParameter("clientId", BanksHelper.getCurrentOrgId());
		appendParameter("bankId", BanksHelper.getCurrentBankId());
	}

	@Override
	public Bundle parse(String data) throws JSONException, CustomRequestException {
		JsonElement json = ErrorHandler.processErrors(data);

		JsonObject jsonObj = json.getAsJsonObject();
		ArrayList<Deposit> deposits = new Gson().fromJson(jsonObj.get("deposits"), LIST_TYPE);

		Bundle result = new Bundle();
		// Gson returns null when "deposits" is missing or JSON null. An empty list is stored in
		// that case, so readers of this key always get a list.
		result.putParcelableArrayList("json/deposit/getList", deposits != null ? deposits : new ArrayList<Deposit>());
		return result;
	}

	public static final Parcelable.Creator<GetDepositsRequest> CREATOR = new Parcelable.Creator<GetDepositsRequest>() {
		public GetDepositsRequest createFromParcel(Parcel source) {
			return new GetDepositsRequest(source);
		}

		public GetDepositsRequest[] newArray(int size) {
			return new GetDepositsRequest[size];
		}
	};

	public GetDepositsRequest(Parcel source) {
		super(source);
	}
}
