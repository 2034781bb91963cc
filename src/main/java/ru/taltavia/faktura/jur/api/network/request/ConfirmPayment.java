/*
 * Posts a payment action request and reports, through the result bundle, which action the request
 * carried. Subclasses reuse it with their own URL through the second constructor and inherit its
 * parse and parceling. The action is required: both parse and writeToParcel call its name.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.model.Action;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class ConfirmPayment extends Request {

    /**
     * Action echoed back under saved_bundle_data so the screen handling the result knows what it
     * confirmed.
     */
    public Action action;

    public ConfirmPayment(long docId, Action action) {
        super("json/confirmPayment", NetworkConnection.Method.POST);
        appendParameter("docId", docId);
        this.action = action;
    }

    /**
     * Used by subclasses that post to another endpoint and add their own parameters; no docId is
     * appended here.
     */
    public ConfirmPayment(String url, Action action) {
        super(url, NetworkConnection.Method.POST);
        this.action = action;
    }

    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        ErrorHandler.processErrors(response);

        Bundle data = new Bundle();
        // The action is returned by name; for example, a DeletePayment yields DELETE.
        data.putString("saved_bundle_data", action.name());

        return data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after base state, and read back in the same order by the Parcel constructor
        // through Action.getActionByName.
        dest.writeString(action.name());
    }

    public static final Creator<ConfirmPayment> CREATOR = new Creator<ConfirmPayment>() {
        @Override
        public ConfirmPayment createFromParcel(Parcel in) {
            return new ConfirmPayment(in);
        }

        @Override
        public ConfirmPayment[] newArray(int size) {
            return new ConfirmPayment[size];
        }
    };

    public ConfirmPayment(Parcel in) {
        super(in);
        action = Action.getActionByName(in.readString());
    }
}
