/*
 * Fetches the payment schedule of one loan. It posts the loan id and decodes the whole reply into
 * a single LoanScheduleList. The result is stored as one Parcelable under the endpoint path, and
 * the request is rebuilt from a Parcel through the base class.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.model.LoanScheduleList;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class GetLoanScheduleRequest extends Request {

	public GetLoanScheduleRequest(long loanId) {
		super("json/loan/getSchedule", NetworkConnection.Method.POST);
		// The loan id is sent under the parameter name "docId".
		appendParameter("docId", loanId);
	}

	@Override
	public Bundle parse(String data) throws JSONException, CustomRequestException {
		JsonElement json = ErrorHandler.processErrors(data);
		// The entire reply is mapped onto LoanScheduleList, not a member of it.
		LoanScheduleList paymentSchedule = new Gson().fromJson(json, LoanScheduleList.class);

		Bundle result = new Bundle();
		// The result is a single Parcelable, not a list, so readers use getParcelable with this
		// key.
		result.putParcelable("json/loan/getSchedule", paymentSchedule);
		return result;
	}

	public static final Parcelable.Creator<GetLoanScheduleRequest> CREATOR = new Parcelable.Creator<GetLoanScheduleRequest>() {
		public GetLoanScheduleRequest createFromParcel(Parcel source) {
			return new GetLoanScheduleRequest(source);
		}

		public GetLoanScheduleRequest[] newArray(int size) {
			return new GetLoanScheduleRequest[size];
		}
	};

	public GetLoanScheduleRequest(Parcel source) {
		super(source);
	}
}
