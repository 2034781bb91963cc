/*
 * Asks the server to email motions to a given address. The address can get either a single motion
 * document or the motion list of an account between two dates. Each constructor picks its own
 * endpoint and parameters: sendMotion with docId, or sendMotionList with accountId, dateFrom and
 * dateTo. parse only checks the reply for errors and returns an empty Bundle.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class SendMotionsToEmailRequest extends Request {
    /**
     * Single-document form: the id is sent as docId.
     */
    public SendMotionsToEmailRequest(String email, long id) {
        super("json/email/sendMotion", NetworkConnection.Method.POST);
        appendParameter("email", email);
        appendParameter("docId", id);
    }

    /**
     * List form: the dates are sent as the strings given, so their format is set by the caller.
     */
    public SendMotionsToEmailRequest(String email, long accId, String fromDate, String toDate) {
        super("json/email/sendMotionList", NetworkConnection.Method.POST);
        appendParameter("email", email);
        appendParameter("accountId", accId);
        appendParameter("dateFrom", fromDate);
        appendParameter("dateTo", toDate);
    }

    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        ErrorHandler.processErrors(response);
        Bundle bundle = new Bundle();
        // An empty Bundle, not null, is returned once the reply passes the error check.
        return bundle;
    }

    // **************** Parcelable boilerplate **************************

    public SendMotionsToEmailRequest(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<SendMotionsToEmailRequest> CREATOR = new Parcelable.Creator<SendMotionsToEmailRequest>() {
        @Override
        public SendMotionsToEmailRequest createFromParcel(Parcel in) {
            return new SendMotionsToEmailRequest(in);
        }

        @Override
        public SendMotionsToEmailRequest[] newArray(int size) {
            return new SendMotionsToEmailRequest[size];
        }
    };
}
