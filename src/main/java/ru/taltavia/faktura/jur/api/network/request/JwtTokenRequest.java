/*
 * Fetches a JWT with a POST to "json/token" and stores it on the shared AbstractSession instance.
 * parse runs the response through ErrorHandler and takes "jwtToken" when the result is an object
 * holding that key. It always returns null, so callers see the token only through the session.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Objects;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.network.AbstractSession;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class JwtTokenRequest extends Request {
    public JwtTokenRequest() {
        super("json/token", NetworkConnection.Method.POST);
    }

    @Override
    public Bundle parse(String res) throws JSONException, CustomRequestException {
        JsonElement element = ErrorHandler.processErrors(res);
        // A null result from error processing stops here with a NullPointerException, before any
        // session change.
        Objects.requireNonNull(element);
        if (element instanceof JsonObject) {
            element = element.getAsJsonObject();
            // A result that is not an object, or one without this key, leaves the current session
            // token as it was.
            if (((JsonObject) element).has("jwtToken")) {
                String jwt = element.getAsJsonObject().get("jwtToken").getAsString();
                AbstractSession session = AbstractSession.instance;
                // When no session instance exists, the token is read and then discarded.
                if (session != null) {
                    session.jwtToken = jwt;
                }
            }
        }
        return null;
    }

    public static final Parcelable.Creator<JwtTokenRequest> CREATOR = new Parcelable.Creator<JwtTokenRequest>() {

        @Override
        public JwtTokenRequest createFromParcel(Parcel source) {
            return new JwtTokenRequest(source);
        }

        @Override
        public JwtTokenRequest[] newArray(int size) {
            return new JwtTokenRequest[size];
        }
    };

    public JwtTokenRequest(Parcel source) {
        super(source);
    }
}
