/*
 * Tells the server that a push message arrived by posting the device instance id and the message
 * id, then logs an analytics event when the answer comes back. The type is not sent to the server;
 * it only labels that event, and it is parceled so it survives when the request is passed along.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;

import org.json.JSONException;

import ru.taltavia.faktura.jur.datamanager.Session;
import ru.taltavia.faktura.jur.utils.Analytics;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.exception.DataException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class AcceptedPushMessage extends Request {

    public String type;

    public AcceptedPushMessage(String messageId, String type) {
        super("json/push/messageReceived", NetworkConnection.Method.POST);
        appendParameter("instanceId", Session.getInstance().getInstanceId());
        appendParameter("messageId", messageId);
        this.type = type;
    }

    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException, DataException {
        // No error check is made on the response, so any answer is logged as accepted and the
        // caller gets a null bundle.
        Analytics.logPushReceived("push_accepted_response", type);
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base state goes first and type after it; the Parcel constructor reads in this same
        // order, so the two must change together.
        super.writeToParcel(dest, flags);
        dest.writeString(type);
    }

    public static final Creator<AcceptedPushMessage> CREATOR = new Creator<AcceptedPushMessage>() {
        @Override
        public AcceptedPushMessage createFromParcel(Parcel in) {
            return new AcceptedPushMessage(in);
        }

        @Override
        public AcceptedPushMessage[] newArray(int size) {
            return new AcceptedPushMessage[size];
        }
    };

    private AcceptedPushMessage(Parcel in) {
        super(in);
        type = in.readString();
    }
}
