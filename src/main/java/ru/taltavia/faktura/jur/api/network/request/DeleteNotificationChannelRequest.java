/*
 * Deletes a notification channel by posting its id. parse runs the shared error check and returns
 * null, so success shows only as the absence of an exception.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class DeleteNotificationChannelRequest extends Request {

    public DeleteNotificationChannelRequest(long channelId) {
        super("json/notifications/deleteNotificationChannel", NetworkConnection.Method.POST);

        // The channel id is sent under the plain name id.
        appendParameter("id", channelId);
    }

    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        ErrorHandler.processErrors(response);
        // A null bundle is returned, unlike the empty bundle some sibling requests give, so
        // callers must not read from it.
        return null;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Parcelable
    ///////////////////////////////////////////////////////////////////////////

    public static final Creator<DeleteNotificationChannelRequest> CREATOR = new Creator<DeleteNotificationChannelRequest>() {
        @Override
        public DeleteNotificationChannelRequest createFromParcel(Parcel in) {
            return new DeleteNotificationChannelRequest(in);
        }

        @Override
        public DeleteNotificationChannelRequest[] newArray(int size) {
            return new DeleteNotificationChannelRequest[size];
        }
    };

    /**
     * Private because only CREATOR uses it, when the request is rebuilt from a Parcel.
     */
    private DeleteNotificationChannelRequest(Parcel in) {
        super(in);
    }
}
