/*
 * Asks a dashboard endpoint for a count of events and returns the count as text; the EventType's
 * url picks the endpoint. The enum's name is kept so parse can tag the result with its event type.
 * It is also written to and read from the Parcel, so a rebuilt request tags results the same way.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.EventType;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class GetEventCountRequest extends Request {

	/**
	 * Holds the enum constant's name, not its url, because parse puts the name in the result.
	 */
	public String eventType;

	public GetEventCountRequest(EventType eventType) {
		super("json/dashboard/" + eventType.url, NetworkConnection.Method.POST);
		appendParameter("clientId", BanksHelper.getCurrentOrgId());
		appendParameter("bankId", BanksHelper.getCurrentBankId());
		this.eventType = eventType.name();
	}

	@Override
	public Bundle parse(String data) throws JSONException, CustomRequestException {
		JsonElement rootElement = ErrorHandler.processErrors(data);
		// If the root of the reply is not a JSON object, parse returns null instead of a bundle,
		// so callers must handle a null result.
		if (rootElement != null && rootElement instanceof JsonObject) {
			JsonObject rootObject = rootElement.getAsJsonObject();
			String countString = rootObject.get("count").getAsString();
			Bundle bundle = new Bundle();
			// The key "json/dashboard/" carries the event type name, and "COUNT_SET" carries the
			// count as a string. For example, a reply count of 5 is stored as "5".
			bundle.putString("json/dashboard/", eventType);
			bundle.putString("COUNT_SET", countString);
			return bundle;
		}
		return null;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// This is written after the base state, and the Parcel constructor reads it back after
		// super, so the two orders must match.
		dest.writeString(eventType);
	}

	public static final Parcelable.Creator<GetEventCountRequest> CREATOR = new Parcelable.Creator<GetEventCountRequest>() {
		public GetEventCountRequest createFromParcel(Parcel source) {
			return new GetEventCountRequest(source);
		}

		public GetEventCountRequest[] newArray(int size) {
			return new GetEventCountRequest[size];
		}
	};

	public GetEventCountRequest(Parcel source) {
		super(source);
		this.eventType = source.readString();
	}
}
