/*
 * Posts to a caller-supplied URL and parses the reply's "states" array into State objects. No
 * parameters are added here, so the URL alone decides what is asked for. parse always stores the
 * list under "json/getPaymentHistory" whatever URL was used, so the result is read from that one
 * key.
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
import ru.taltavia.faktura.jur.model.State;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

@SuppressWarnings("WeakerAccess")
public class GetStatesRequest extends Request {
    public static final Parcelable.Creator<GetStatesRequest> CREATOR = new Parcelable.Creator<GetStatesRequest>() {
        @Override
        public GetStatesRequest createFromParcel(@NonNull Parcel source) {
            return new GetStatesRequest(source);
        }

        @Override
        public GetStatesRequest[] newArray(int size) {
            return new GetStatesRequest[size];
        }
    };

    /**
     * ArrayList type, so parse's cast of Gson's result holds.
     */
    public static final Type LIST_TYPE = new TypeToken<ArrayList<State>>() {
    }.getType();

    /**
     * operationUrl goes straight to the base Request as the endpoint, sent with POST.
     */
    public GetStatesRequest(String operationUrl) {
        super(operationUrl, NetworkConnection.Method.POST);
    }

    @Override
    public Bundle parse(final String str) throws JSONException, CustomRequestException {
        // A reply that is not a JSON object makes getAsJsonObject throw IllegalStateException.
        JsonObject json = ErrorHandler.processErrors(str).getAsJsonObject();

        final List<State> states = new Gson().fromJson(
                json.get("states"),
                LIST_TYPE
        );
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("json/getPaymentHistory", (ArrayList<? extends Parcelable>) states);
        return bundle;
    }

    public GetStatesRequest(Parcel source) {
        super(source);
    }
}
