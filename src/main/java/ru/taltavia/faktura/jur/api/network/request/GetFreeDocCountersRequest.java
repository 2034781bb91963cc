/*
 * Requests the free-document counters for the current organisation and bank. parse reads the reply
 * as a JSON array of FreeDocCounter entries and stores it in a Bundle under the endpoint path. The
 * Parcel constructor and CREATOR rebuild the request from base-class state alone.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.FreeDocCounter;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class GetFreeDocCountersRequest extends Request {

	/**
	 * This is the generic list type Gson needs to build FreeDocCounter objects. Because it names
	 * ArrayList, the cast before storing is valid.
	 */
	public static final Type LIST_TYPE = new TypeToken<ArrayList<FreeDocCounter>>() {
	}.getType();

	public GetFreeDocCountersRequest() {
		super("json/freedocuments/counters", NetworkConnection.Method.POST);
		appendParameter("clientId", BanksHelper.getCurrentOrgId());
		appendParameter("bankId", BanksHelper.getCurrentBankId());
	}

	@Override
	public Bundle parse(String data) throws JSONException, CustomRequestException {
		JsonElement json = ErrorHandler.processErrors(data);

		// The root of the reply must itself be the array. This differs from requests whose reply
		// wraps the list in a named member of an object.
		List<FreeDocCounter> documents = new Gson().fromJson(json, LIST_TYPE);

		Bundle result = new Bundle();
		// The key repeats the endpoint path, so readers must use exactly the same string.
		result.putParcelableArrayList("json/freedocuments/counters", (ArrayList<FreeDocCounter>) documents);
		return result;
	}

	public static final Parcelable.Creator<GetFreeDocCountersRequest> CREATOR = new Parcelable.Creator<GetFreeDocCountersRequest>() {
		public GetFreeDocCountersRequest createFromParcel(Parcel source) {
			return new GetFreeDocCountersRequest(source);
		}

		public GetFreeDocCountersRequest[] newArray(int size) {
			return new GetFreeDocCountersRequest[size];
		}
	};

	public GetFreeDocCountersRequest(Parcel source) {
		super(source);
	}
}
