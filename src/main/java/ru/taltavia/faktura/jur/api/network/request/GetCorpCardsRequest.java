/*
 * Loads the corporate cards of the current organisation in the current bank, with fullInfo passed
 * through to the server. parse maps the checked response to a CorporateCard list and always stores
 * a non-null list under the endpoint path.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.CorporateCard;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class GetCorpCardsRequest extends Request {

    /**
     * The anonymous TypeToken subclass keeps ArrayList<CorporateCard> available at runtime for
     * Gson.
     */
    public static final Type LIST_TYPE = new TypeToken<ArrayList<CorporateCard>>() {}.getType();

    public GetCorpCardsRequest(boolean fullInfo) {
        super("json/card/list", NetworkConnection.Method.POST);

        appendParameter("clientId", BanksHelper.getCurrentOrgId());
        appendParameter("bankId", BanksHelper.getCurrentBankId());
        // fullInfo is forwarded as given, and parse reads the reply the same way whichever value
        // was sent.
        appendParameter("fullInfo", fullInfo);
    }

    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        JsonElement resultJSON = ErrorHandler.processErrors(response);

        ArrayList<CorporateCard> result = new Gson().fromJson(resultJSON, LIST_TYPE);

        Bundle request = new Bundle();
        // Gson returns null when the response is JSON null. Readers of json/card/list therefore
        // get an empty list in that case and need no null check.
        request.putParcelableArrayList("json/card/list", result == null ? new ArrayList<>() : result);
        return request;
    }

    /**
     * This class needs to have a static field <code>CREATOR</code>
     * from the <code>android.os.Parcelable</code> interface.
     */
    public static final Parcelable.Creator<GetCorpCardsRequest> CREATOR = new Parcelable.Creator<GetCorpCardsRequest>() {

        @Override
        public GetCorpCardsRequest createFromParcel(Parcel source) {
            return new GetCorpCardsRequest(source);
        }

        @Override
        public GetCorpCardsRequest[] newArray(int size) {
            return new GetCorpCardsRequest[size];
        }
    };

    public GetCorpCardsRequest(Parcel src) {
        super(src);
    }
}
