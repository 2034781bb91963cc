/*
 * Asks the server by POST to revoke a payment, sending its id and a reason. After ErrorHandler has
 * checked the reply, parse returns a Bundle holding the name of Action.REVOKE under
 * "saved_bundle_data". The receiver can tell from that which action finished.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.model.Action;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class RevokePayment extends Request {
    /**
     * The id goes out as paymentId and the reason as passed in.
     */
    public RevokePayment(long id,String reason) {
        super("json/revokePayment", NetworkConnection.Method.POST);
        appendParameter("paymentId",id);
        appendParameter("reason", reason);
    }

    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        ErrorHandler.processErrors(response);
        Bundle bundle = new Bundle();
        // The action is stored by its enum name, "REVOKE", so readers must map the string back to
        // the enum.
        bundle.putString("saved_bundle_data", Action.REVOKE.name());
        return bundle;
    }

    // **************** Parcelable boilerplate **************************

    public RevokePayment(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<RevokePayment> CREATOR = new Parcelable.Creator<RevokePayment>() {
        @Override
        public RevokePayment createFromParcel(Parcel in) {
            return new RevokePayment(in);
        }

        @Override
        public RevokePayment[] newArray(int size) {
            return new RevokePayment[size];
        }
    };
}
