/*
 * Registers this device as a push notification channel and keeps the push id that comes back. The
 * constructor builds a POST with the current bank and organisation ids, the instance id from
 * Session and fixed delivery and push types. The device name is sent both as deviceName and as
 * name. parse checks the reply for errors, then saves the pushId value in the keys preferences as
 * "regular_reg_id" and returns no Bundle.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.datamanager.Session;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class RegisterPushRequest extends Request {
    /**
     * BanksHelper and Session are read here at construction time, not when the request is sent.
     */
    public RegisterPushRequest(String devName) {
        super("json/notifications/addPushNotificationChannel", NetworkConnection.Method.POST);
        appendParameter("bankId", BanksHelper.getCurrentBankId());
        appendParameter("address", Session.getInstanceId());
        appendParameter("deliveryType", "PUSH");
        appendParameter("deviceName", devName);
        appendParameter("name", devName);
        appendParameter("orgId", BanksHelper.getCurrentOrgId());
        appendParameter("pushType", "ASYMMETRIC");
    }

    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        // The push id is stored only after the response is checked for errors
        ErrorHandler.processErrors(response);
        // The id is taken through getParameterValue rather than parsed out of the response string
        // here.
        String pushId = getParameterValue("pushId");
        // apply() writes the preference asynchronously; a missing id leaves the saved one as is.
        if (pushId != null) {
            FakturaApp.getKeysPrefs().edit().putString("regular_reg_id", pushId).apply();
        }
        // Returns null, not an empty Bundle, so the receiver gets no result data.
        return null;
    }

    // **************** Parcelable boilerplate **************************

    private RegisterPushRequest(Parcel in) {
        // Private, so instances are rebuilt from a Parcel only through CREATOR below.
        super(in);
    }

    public static final Parcelable.Creator<RegisterPushRequest> CREATOR = new Parcelable.Creator<RegisterPushRequest>() {
        @Override
        public RegisterPushRequest createFromParcel(Parcel in) {
            return new RegisterPushRequest(in);
        }

        @Override
        public RegisterPushRequest[] newArray(int size) {
            return new RegisterPushRequest[size];
        }
    };
}
