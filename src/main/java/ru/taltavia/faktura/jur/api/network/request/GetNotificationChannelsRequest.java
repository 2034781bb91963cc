/*
 * Fetches the notification settings list for the current bank and organisation and hands it back
 * as a Bundle of ClientNotification objects. The constructor takes bankId and organizationId from
 * BanksHelper when the request is built, so the values sent are the ones current at construction.
 * parse passes the reply through ErrorHandler.processErrors, expects a JSON object and reads its
 * "notifications" array with Gson. The list is stored under a key equal to the endpoint path.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.ClientNotification;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

@SuppressWarnings("WeakerAccess")
public class GetNotificationChannelsRequest extends Request {
    public static final Parcelable.Creator<GetNotificationChannelsRequest> CREATOR = new Parcelable.Creator<GetNotificationChannelsRequest>() {
        @Override
        public GetNotificationChannelsRequest createFromParcel(@NonNull Parcel source) {
            return new GetNotificationChannelsRequest(source);
        }

        @Override
        public GetNotificationChannelsRequest[] newArray(int size) {
            return new GetNotificationChannelsRequest[size];
        }
    };

    /**
     * Names ArrayList so Gson produces the concrete type that the cast in parse relies on.
     */
    public static final Type LIST_TYPE = new TypeToken<ArrayList<ClientNotification>>() {
    }.getType();

    public GetNotificationChannelsRequest() {
        super("json/notifications/getList", NetworkConnection.Method.POST);
        appendParameter("bankId", BanksHelper.getCurrentBankId());
        appendParameter("organizationId", BanksHelper.getCurrentOrgId());
    }

    @Override
    public Bundle parse(String str) throws JSONException, CustomRequestException {
        // getAsJsonObject throws IllegalStateException if the processed reply is not a JSON
        // object, for example a bare array.
        JsonObject json = ErrorHandler.processErrors(str).getAsJsonObject();

        final List<ClientNotification> notifications = new Gson().fromJson(
                json.get("notifications"),
                LIST_TYPE
        );
        Bundle bundle = new Bundle();
        // A reply without "notifications" gives Gson null, so a null list is stored under the key.
        bundle.putParcelableArrayList("json/notifications/getList", (ArrayList<? extends Parcelable>) notifications);
        return bundle;
    }

    public GetNotificationChannelsRequest(Parcel source) {
        super(source);
    }
}
