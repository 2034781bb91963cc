/*
 * Replaces the device's push registration id on the server, sending both the old and the new id
 * with the instance id. After a successful answer, the new id is saved to the app's key
 * preferences, so local state changes only once the server has accepted the change.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.datamanager.Session;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class ChangePushId extends Request {
    public ChangePushId(String oldId, String newId) {
        super("json/push/change", NetworkConnection.Method.POST);
        appendParameter("instanceId", Session.getInstanceId());
        // The push type is fixed to ASYMMETRIC for every request built here.
        appendParameter("pushType", "ASYMMETRIC");
        appendParameter("newPushId", newId);
        appendParameter("oldPushId", oldId);
    }

    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        ErrorHandler.processErrors(response);
        // The new id is read back from this request's own parameters, so parse needs no extra
        // field and the value stays in sync with what was sent.
        final String newPushId = getParameterValue("newPushId");
        // Stored under regular_reg_id with apply, which writes asynchronously; if processErrors
        // throws first, this line is skipped and the old stored id stays.
        FakturaApp.getKeysPrefs().edit().putString("regular_reg_id", newPushId).apply();
        return null;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Parcelable
    ///////////////////////////////////////////////////////////////////////////

    public static final Creator<ChangePushId> CREATOR = new Creator<ChangePushId>() {
        @Override
        public ChangePushId createFromParcel(Parcel in) {
            return new ChangePushId(in);
        }

        @Override
        public ChangePushId[] newArray(int size) {
            return new ChangePushId[size];
        }
    };

    private ChangePushId(Parcel in) {
        super(in);
    }
}
