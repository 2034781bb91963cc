/*
 * Asks the server for a payment commission, in two forms: for an existing payment by its id, or
 * for a new payment by sending every field of its form layout. Both use POST to separate
 * endpoints. The answer passes the shared error check, is mapped with Gson onto CommissionInfo,
 * and comes back in a bundle.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.model.CommissionInfo;
import ru.taltavia.faktura.jur.model.forms.FieldToServer;
import ru.taltavia.faktura.jur.model.forms.FormLayout;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class CommissionRequest extends Request {

    public CommissionRequest(Long paymentId) {
        super("json/getExistingPaymentCommission", NetworkConnection.Method.POST);
        appendParameter("paymentId", paymentId);
    }

    /**
     * The layout must be non-null, since its fields are iterated; each field becomes one parameter
     * named by its request key.
     */
    public CommissionRequest(FormLayout layout) {
        super("json/getNewPaymentCommission", NetworkConnection.Method.POST);
        for (FieldToServer field : layout.getFields()) {
            appendParameter(field.getReqKey(), field.getValue());
        }
    }

    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        // processErrors returns the JSON element that Gson then maps onto CommissionInfo.
        JsonElement json = ErrorHandler.processErrors(response);

        CommissionInfo commissionInfo = new Gson().fromJson(json, CommissionInfo.class);

        Bundle data = new Bundle();
        // Both constructors store the result under this same key, so callers read one key
        // whichever endpoint was used.
        data.putParcelable("json/getNewPaymentCommission", commissionInfo);
        return data;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Parcelable
    ///////////////////////////////////////////////////////////////////////////

    public static final Creator<CommissionRequest> CREATOR = new Creator<CommissionRequest>() {
        @Override
        public CommissionRequest createFromParcel(Parcel in) {
            return new CommissionRequest(in);
        }

        @Override
        public CommissionRequest[] newArray(int size) {
            return new CommissionRequest[size];
        }
    };

    /**
     * Only base state is restored; which constructor built the request is not kept apart from what
     * the base class parcels.
     */
    public CommissionRequest(Parcel in) {
        super(in);
    }
}
