/*
 * Posts to a caller-chosen free-document list endpoint and returns the decoded FreeDoc list. The
 * same path string serves as the request URL and as the Bundle key of the result. Because parse
 * needs that key, the path is kept in a field and written to the Parcel, so a request rebuilt by
 * CREATOR stores results under the same key.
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
import ru.taltavia.faktura.jur.model.FreeDoc;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class GetFreeDocListRequest extends Request {

	/**
	 * Duplicates the URL given to the base class, because parse uses it as the result key.
	 */
	public String methodUrl;
	public static final Type LIST_TYPE = new TypeToken<ArrayList<FreeDoc>>() {
	}.getType();

	public GetFreeDocListRequest(String methodUrl) {
		super(methodUrl, NetworkConnection.Method.POST);
		this.methodUrl = methodUrl;
		appendParameter("clientId", BanksHelper.getCurrentOrgId());
		appendParameter("bankId", BanksHelper.getCurrentBankId());
	}

	@Override
	public Bundle parse(String data) throws JSONException, CustomRequestException {
		JsonElement json = ErrorHandler.processErrors(data);

		List<FreeDoc> freeDocuments = new Gson().fromJson(json, LIST_TYPE);

		Bundle result = new Bundle();
		// The result key is the endpoint path. A request made with "json/x" is read back with
		// getParcelableArrayList("json/x").
		result.putParcelableArrayList(methodUrl, (ArrayList<FreeDoc>) freeDocuments);
		return result;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// This is written after the base state, and the Parcel constructor reads it after super,
		// in the same order.
		dest.writeString(methodUrl);
	}

	public static final Parcelable.Creator<GetFreeDocListRequest> CREATOR = new Parcelable.Creator<GetFreeDocListRequest>() {
		public GetFreeDocListRequest createFromParcel(Parcel source) {
			return new GetFreeDocListRequest(source);
		}

		public GetFreeDocListRequest[] newArray(int size) {
			return new GetFreeDocListRequest[size];
		}
	};

	public GetFreeDocListRequest(Parcel source) {
		super(source);
		methodUrl = source.readString();
	}
}
