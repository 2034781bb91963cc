/*
 * Asks for the online balance of one account by id and returns it as a string in a Bundle. parse
 * runs the reply through ErrorHandler.processErrors and reads the "balance" field of the resulting
 * object. The account id is only sent as a parameter and not kept, so the Parcel constructor needs
 * nothing beyond the base Request.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class GetOnlineBalance extends Request {
    public static final Parcelable.Creator<GetOnlineBalance> CREATOR = new Parcelable.Creator<GetOnlineBalance>() {
        @Override
        public GetOnlineBalance createFromParcel(@NonNull Parcel source) {
            return new GetOnlineBalance(source);
        }

        @Override
        public GetOnlineBalance[] newArray(int size) {
            return new GetOnlineBalance[size];
        }
    };

    public GetOnlineBalance(long accId) {
        super("json/card/onlineBalance", NetworkConnection.Method.POST);
        appendParameter("accountId", accId);
    }

    @Override
    public Bundle parse(String str) throws JSONException, CustomRequestException {
        final JsonObject inner = ErrorHandler.processErrors(str).getAsJsonObject();
        // getAsString keeps the value as text, so a numeric balance such as 1500.25 reaches the
        // Bundle as "1500.25" with no conversion.
        final String balance = inner.get("balance").getAsString();
        final Bundle bundle = new Bundle();
        bundle.putString("json/card/onlineBalance", balance);
        return bundle;
    }

    public GetOnlineBalance(Parcel source) {
        super(source);
    }
}
