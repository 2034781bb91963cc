/*
 * Lists the free-document types within one partition for the current organisation and bank. The
 * constructor adds the partition code to the usual client and bank ids. parse reads the reply's
 * root array into FreeDocType objects and stores them under the endpoint path. CREATOR rebuilds
 * the request through the base-class Parcel constructor.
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
import ru.taltavia.faktura.jur.model.FreeDocType;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class GetFreeDocTypesRequest extends Request {

	public static final Type LIST_TYPE = new TypeToken<ArrayList<FreeDocType>>() {
	}.getType();

	/**
	 * partitionCode is only sent as a parameter. It is not kept in a field, so parse does not use
	 * it, and results for different partitions share one key.
	 */
	public GetFreeDocTypesRequest(String partitionCode) {
		super("json/freedocuments/partition/types", NetworkConnection.Method.POST);
		appendParameter("clientId", BanksHelper.getCurrentOrgId());
		appendParameter("bankId", BanksHelper.getCurrentBankId());
		appendParameter("partitionCode", partitionCode);
	}

	@Override
	public Bundle parse(String data) throws JSONException, CustomRequestException {
		JsonElement json = ErrorHandler.processErrors(data);

		// Gson builds an ArrayList here because LIST_TYPE names one, which makes the cast valid.
		List<FreeDocType> docTypes = new Gson().fromJson(json, LIST_TYPE);

		Bundle result = new Bundle();
		// The key is the endpoint path without the partition code.
		result.putParcelableArrayList("json/freedocuments/partition/types", (ArrayList<FreeDocType>) docTypes);
		return result;
	}

	public static final Parcelable.Creator<GetFreeDocTypesRequest> CREATOR = new Parcelable.Creator<GetFreeDocTypesRequest>() {
		public GetFreeDocTypesRequest createFromParcel(Parcel source) {
			return new GetFreeDocTypesRequest(source);
		}

		public GetFreeDocTypesRequest[] newArray(int size) {
			return new GetFreeDocTypesRequest[size];
		}
	};

	public GetFreeDocTypesRequest(Parcel source) {
		super(source);
	}
}
