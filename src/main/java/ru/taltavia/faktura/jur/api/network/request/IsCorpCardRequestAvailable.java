/*
 * Asks the server, with a JSON POST to "json/card/availabilityStatusForCreateStatement", for an
 * availability status tied to the current bank, organisation and user. The constructor builds the
 * JSON body once from BanksHelper. parse reduces the checked response to its "availabilityStatus"
 * boolean and stores it in the Bundle under the request path.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.network.exception.CustomRequestException;

public class IsCorpCardRequestAvailable extends JsonRequest {

    public IsCorpCardRequestAvailable() {
        super("json/card/availabilityStatusForCreateStatement");
        // The ids are read when the request is constructed, so a request built before the current
        // bank or organisation changes still carries the old values; JsonRequest turns this object
        // into the request body.
        requestObject = new JsonObject();
        requestObject.addProperty("bankId", BanksHelper.getCurrentBankId());
        requestObject.addProperty("curOrgId", BanksHelper.getCurrentOrgId());
        requestObject.addProperty("userId", BanksHelper.getUserId());
    }

    @Override
    public Bundle parse(String res) throws JSONException, CustomRequestException {
        JsonElement element = ErrorHandler.processErrors(res);
        element = element.getAsJsonObject();
        boolean available = element.getAsJsonObject().get("availabilityStatus").getAsBoolean();
        Bundle b = new Bundle();
        // The request path doubles as the Bundle key, so the caller must read the flag with that
        // same string.
        b.putBoolean("json/card/availabilityStatusForCreateStatement", available);
        return b;
    }

    public static final Parcelable.Creator<IsCorpCardRequestAvailable> CREATOR = new Parcelable.Creator<IsCorpCardRequestAvailable>() {
        @Override
        public IsCorpCardRequestAvailable createFromParcel(Parcel source) {
            return new IsCorpCardRequestAvailable(source);
        }

        @Override
        public IsCorpCardRequestAvailable[] newArray(int size) {
            return new IsCorpCardRequestAvailable[size];
        }
    };

    public IsCorpCardRequestAvailable(Parcel source) {
        super(source);
    }
}
