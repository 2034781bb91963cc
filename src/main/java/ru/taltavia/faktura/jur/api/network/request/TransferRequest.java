/*
 * Sends a filled payment form to a given url to save or submit a transfer, and reports which
 * action was done. The constructor appends every form field, the payment id, and a saveRequest
 * flag that is true only for Action.SAVE. The action is kept in a field so parse can return its
 * name under "saved_bundle_data" after ErrorHandler has checked the reply. The action is written
 * to the Parcel by name and read back through Action.getActionByName.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.model.Action;
import ru.taltavia.faktura.jur.model.forms.FieldToServer;
import ru.taltavia.faktura.jur.model.forms.FormLayout;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class TransferRequest extends Request {

    public Action action;

    /**
     * paymentId is a boxed Long appended as given. Any action other than SAVE sends
     * saveRequest=false.
     */
    public TransferRequest(String url, FormLayout params, Action action, Long paymentId) {
        super(url, NetworkConnection.Method.POST);
        for (FieldToServer f : params.getFields()) {
            appendParameter(f.getReqKey(), f.getValue());
        }
        appendParameter("paymentId", paymentId);
        appendParameter("saveRequest", action == Action.SAVE);
        this.action = action;
    }

    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        ErrorHandler.processErrors(response);
        Bundle bundle = new Bundle();
        // action must be non-null here and in writeToParcel, since name() is called on it.
        bundle.putString("saved_bundle_data", action.name());
        return bundle;
    }

    // **************** Parcelable boilerplate **************************

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base fields and read back in the same order by the Parcel constructor.
        dest.writeString(this.action.name());
    }

    public TransferRequest(Parcel in) {
        super(in);
        this.action = Action.getActionByName(in.readString());
    }

    public static final Parcelable.Creator<TransferRequest> CREATOR = new Parcelable.Creator<TransferRequest>() {
        @Override
        public TransferRequest createFromParcel(Parcel in) {
            return new TransferRequest(in);
        }

        @Override
        public TransferRequest[] newArray(int size) {
            return new TransferRequest[size];
        }
    };
}
