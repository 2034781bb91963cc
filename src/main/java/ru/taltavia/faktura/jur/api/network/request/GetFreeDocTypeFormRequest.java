/*
 * Fetches the field form for a free-document type from a caller-supplied URL and decodes it into a
 * Form. The decoder uses a Gson instance with a custom deserializer for Form's field list. The
 * form is returned under a fixed Bundle key, whatever URL was used.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.forms.Form;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class GetFreeDocTypeFormRequest extends Request {

	public GetFreeDocTypeFormRequest(String url) {
		super(url, NetworkConnection.Method.POST);
		appendParameter("clientId", BanksHelper.getCurrentOrgId());
		appendParameter("bankId", BanksHelper.getCurrentBankId());
	}

	@Override
	public Bundle parse(String data) throws JSONException, CustomRequestException {
		JsonElement obj = ErrorHandler.processErrors(data);

		Bundle bundle = new Bundle();
		GsonBuilder gsonBuilder = new GsonBuilder();
		// Values of type Form.LIST_TYPE inside the Form are built by Form.FieldDeserializer
		// instead of Gson's reflection.
		gsonBuilder.registerTypeAdapter(Form.LIST_TYPE, new Form.FieldDeserializer());
		Form form = gsonBuilder.create().fromJson(obj, Form.class);
		// The key "json/paymentForm/" does not depend on the URL, so callers read the form under
		// this key for every form URL.
		bundle.putParcelable("json/paymentForm/", form);
		return bundle;
	}

	public static final Parcelable.Creator<GetFreeDocTypeFormRequest> CREATOR = new Parcelable.Creator<GetFreeDocTypeFormRequest>() {
		public GetFreeDocTypeFormRequest createFromParcel(Parcel source) {
			return new GetFreeDocTypeFormRequest(source);
		}

		public GetFreeDocTypeFormRequest[] newArray(int size) {
			return new GetFreeDocTypeFormRequest[size];
		}
	};

	public GetFreeDocTypeFormRequest(Parcel source) {
		super(source);
	}
}
