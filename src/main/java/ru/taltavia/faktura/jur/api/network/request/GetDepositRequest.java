/*
 * Fetches one deposit by its document id and returns it as a Deposit. The only parameter is docId.
 * parse maps the checked response onto Deposit by plain Gson reflection, so JSON member names must
 * match Deposit's field names, and stores the result under the endpoint path.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.model.Deposit;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class GetDepositRequest extends Request {

    public GetDepositRequest(long docId) {
        super("json/deposit/get", NetworkConnection.Method.POST);

        // Unlike most requests in this package, no bank or organisation id is sent; docId is the
        // only parameter.
        appendParameter("docId", docId);
    }

    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        JsonElement resultJSON = ErrorHandler.processErrors(response);

        Deposit result = new Gson().fromJson(resultJSON, Deposit.class);

        Bundle request = new Bundle();
        // A JSON null response gives a null Deposit, which goes into the Bundle as is.
        request.putParcelable("json/deposit/get", result);
        return request;
    }

    /**
     * This class needs to have a static field <code>CREATOR</code>
     * from the <code>android.os.Parcelable</code> interface.
     */
    public static final Parcelable.Creator<GetDepositRequest> CREATOR = new Parcelable.Creator<GetDepositRequest>() {

        @Override
        public GetDepositRequest createFromParcel(Parcel source) {
            return new GetDepositRequest(source);
        }

        @Override
        public GetDepositRequest[] newArray(int size) {
            return new GetDepositRequest[size];
        }
    };

    public GetDepositRequest(Parcel src) {
        super(src);
    }
}
