/*
 * Sends a POST to "json/groupConfirmPayments" with one "docIdList" parameter per payment id, then
 * sorts the server's per-payment results into confirmed and rejected ones. parse takes the
 * "payments" array after ErrorHandler has checked the response. A resultObject whose result is 0
 * counts as a success, and any other result counts as a failure that carries the server message.
 * The returned Bundle holds the rejected items as SelectItem objects, the confirmed ids as a long
 * array, and a flag saying whether the request carried a verification code.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.model.Payment;
import ru.taltavia.faktura.jur.model.forms.SelectItem;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class GroupConfirmPayments extends Request {

	public GroupConfirmPayments(List<Payment> payments) {
		super("json/groupConfirmPayments", NetworkConnection.Method.POST);
		// Every id is appended under the same name, so the parameter repeats once per payment; an
		// empty list sends no ids at all.
		for (Payment payment : payments) {
			appendParameter("docIdList", payment.getId());
		}
	}

	@Override
	public Bundle parse(String res) throws JSONException, CustomRequestException {
		JsonObject je = ErrorHandler.processErrors(res).getAsJsonObject();
		JsonArray payments = new JsonArray();
		// A response without "payments" leaves this array empty, so both result lists stay empty
		// and the Bundle still gets all three keys.
		if (je.has("payments")) {
			payments = je.getAsJsonArray("payments");
		}
		ArrayList<SelectItem> unsuccsessPayments = new ArrayList<>();
		List<Long> successPaymentsId = new ArrayList<>();
		for (int i = 0; i < payments.size(); i++) {
			JsonObject itemObj = payments.get(i).getAsJsonObject();
			JsonObject resultObject = (itemObj.get("resultObject") != null) ?
					itemObj.get("resultObject").getAsJsonObject() : null;
			// An item with no resultObject goes into neither list.
			if (resultObject != null) {
				if (resultObject.get("result").getAsInt() == 0) {
					successPaymentsId.add(itemObj.get("id").getAsLong());
				} else {
					String message = resultObject.get("message").getAsString();
					unsuccsessPayments.add(new SelectItem(itemObj.get("id").getAsString(),message));
				}
			}
		}
		Bundle data = new Bundle();
		data.putParcelableArrayList("json/groupConfirmPayments", unsuccsessPayments);
		// This is true only when a "verificationCode" parameter has a value, and this class's
		// constructor adds only "docIdList" entries.
		boolean isConfirmed = getParameterValue("verificationCode") != null;
		data.putBoolean("is_confirmed_key", isConfirmed);
		long[] resultArray = new long[successPaymentsId.size()];
		for (int i = 0; i < successPaymentsId.size(); i++) {
			resultArray[i] = successPaymentsId.get(i);
		}
		// The boxed ids are copied into a primitive array because the Bundle stores them with
		// putLongArray.
		data.putLongArray("saved_bundle_data", resultArray);
		return data;
	}

	public static final Parcelable.Creator<GroupConfirmPayments> CREATOR = new Parcelable.Creator<GroupConfirmPayments>() {
		@Override
		public GroupConfirmPayments createFromParcel(Parcel source) {
			return new GroupConfirmPayments(source);
		}

		@Override
		public GroupConfirmPayments[] newArray(int size) {
			return new GroupConfirmPayments[size];
		}
	};

	public GroupConfirmPayments(Parcel source) {
		super(source);
	}

}
