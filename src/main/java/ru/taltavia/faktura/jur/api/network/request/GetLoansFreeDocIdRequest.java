/*
 * Retrieves the loan-related products offered as free-document types for the current organisation
 * and bank. parse takes the "freeDocProducts" member of the reply object and decodes it into
 * FreeDocType entries with the same model used for free-document types. The entries are returned
 * in a Bundle keyed by the endpoint path, and the request is rebuilt from a Parcel through the
 * base class.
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
import ru.taltavia.faktura.jur.model.FreeDocType;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class GetLoansFreeDocIdRequest extends Request {

	/**
	 * This reuses the FreeDocType model, so product entries must match that model's JSON fields.
	 */
	public static final Type LIST_TYPE = new TypeToken<ArrayList<FreeDocType>>() {
	}.getType();

	public GetLoansFreeDocIdRequest() {
		super("json/loan/getProductList", NetworkConnection.Method.POST);
		appendParameter("clientId", BanksHelper.getCurrentOrgId());
		appendParameter("bankId", BanksHelper.getCurrentBankId());
	}

	@Override
	public Bundle parse(String data) throws JSONException, CustomRequestException {
		JsonElement json = ErrorHandler.processErrors(data);
		ArrayList<FreeDocType> freeDocs = null;
		JsonObject jsonobj = json.getAsJsonObject();
		// The list comes from the "freeDocProducts" member of the reply object. It is stored as
		// Gson returns it.
		freeDocs = new Gson().fromJson(jsonobj.get("freeDocProducts"), LIST_TYPE);

		Bundle result = new Bundle();
		// The key is the endpoint path "json/loan/getProductList", not one under the free-document
		// paths.
		result.putParcelableArrayList("json/loan/getProductList", freeDocs);
		return result;
	}

	public static final Parcelable.Creator<GetLoansFreeDocIdRequest> CREATOR = new Parcelable.Creator<GetLoansFreeDocIdRequest>() {
		public GetLoansFreeDocIdRequest createFromParcel(Parcel source) {
			return new GetLoansFreeDocIdRequest(source);
		}

		public GetLoansFreeDocIdRequest[] newArray(int size) {
			return new GetLoansFreeDocIdRequest[size];
		}
	};

	public GetLoansFreeDocIdRequest(Parcel source) {
		super(source);
	}
}
