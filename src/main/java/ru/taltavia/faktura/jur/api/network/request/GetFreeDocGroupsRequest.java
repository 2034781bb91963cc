/*
 * Loads the groups of free-document types that the current organisation can create. It posts
 * client and bank ids, and parse reads the reply's root array into FreeDocGroup objects. The list
 * is returned in a Bundle keyed by the endpoint path, and the request is rebuilt from a Parcel
 * through the base class.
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
import ru.taltavia.faktura.jur.model.FreeDocGroup;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class GetFreeDocGroupsRequest extends Request {

	/**
	 * Names ArrayList so that the list Gson returns can be passed to putParcelableArrayList after
	 * the cast.
	 */
	public static final Type LIST_TYPE = new TypeToken<ArrayList<FreeDocGroup>>() {
	}.getType();

	public GetFreeDocGroupsRequest() {
		super("json/freedocuments/groups/creatableTypes", NetworkConnection.Method.POST);
		appendParameter("clientId", BanksHelper.getCurrentOrgId());
		appendParameter("bankId", BanksHelper.getCurrentBankId());
	}

	@Override
	public Bundle parse(String data) throws JSONException, CustomRequestException {
		JsonElement json = ErrorHandler.processErrors(data);

		// The reply root is read directly as the array, with no wrapping member.
		List<FreeDocGroup> docGroups = new Gson().fromJson(json, LIST_TYPE);

		Bundle result = new Bundle();
		// The result key is the full endpoint path, including the "/creatableTypes" suffix.
		result.putParcelableArrayList("json/freedocuments/groups/creatableTypes", (ArrayList<FreeDocGroup>) docGroups);
		return result;
	}

	public static final Parcelable.Creator<GetFreeDocGroupsRequest> CREATOR = new Parcelable.Creator<GetFreeDocGroupsRequest>() {
		public GetFreeDocGroupsRequest createFromParcel(Parcel source) {
			return new GetFreeDocGroupsRequest(source);
		}

		public GetFreeDocGroupsRequest[] newArray(int size) {
			return new GetFreeDocGroupsRequest[size];
		}
	};

	public GetFreeDocGroupsRequest(Parcel source) {
		super(source);
	}
}
