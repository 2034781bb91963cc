/*
 * Sends a GET to "json/logout" with no parameters. The class overrides neither parse nor any
 * parameter handling, so the base Request handles the response. CREATOR rebuilds the request from
 * a Parcel.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Parcel;
import android.os.Parcelable;

import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class LogoutRequest extends Request {


    public LogoutRequest() {
        super("json/logout", NetworkConnection.Method.GET);
    }

    public static final Parcelable.Creator<LogoutRequest> CREATOR = new Parcelable.Creator<LogoutRequest>() {
        @Override
        public LogoutRequest createFromParcel(Parcel source) {
            return new LogoutRequest(source);
        }

        @Override
        public LogoutRequest[] newArray(int size) {
            return new LogoutRequest[size];
        }
    };

    public LogoutRequest(Parcel source) {
        super(source);
    }
}
