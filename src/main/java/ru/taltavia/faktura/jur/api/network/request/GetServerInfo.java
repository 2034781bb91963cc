/*
 * Fetches the server's actuator info under baseUrl and returns the reply text unparsed in a Bundle
 * under "saved_bundle_data".
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import org.json.JSONException;

import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.request.Request;

@SuppressWarnings("WeakerAccess")
public class GetServerInfo extends Request {
    public static final Parcelable.Creator<GetServerInfo> CREATOR = new Parcelable.Creator<GetServerInfo>() {
        @Override
        public GetServerInfo createFromParcel(@NonNull Parcel source) {
            return new GetServerInfo(source);
        }

        @Override
        public GetServerInfo[] newArray(int size) {
            return new GetServerInfo[size];
        }
    };

    public GetServerInfo() {
        // Unlike the other requests, this passes a full URL built from baseUrl and names no
        // method, so the base Request's one-argument constructor decides it.
        super(baseUrl + "actuator/info");
    }

    @Override
    public Bundle parse(String str) throws JSONException, CustomRequestException {
        // There is no ErrorHandler step and no JSON parsing; the body is stored exactly as
        // received.
        final Bundle bundle = new Bundle();
        bundle.putString("saved_bundle_data", str);
        return bundle;
    }

    public GetServerInfo(Parcel source) {
        super(source);
    }
}
