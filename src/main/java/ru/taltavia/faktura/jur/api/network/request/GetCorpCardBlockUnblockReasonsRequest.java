/*
 * Fetches the reasons offered for blocking or unblocking one corporate card, identified by its
 * account id and product id, and returns them as a CorpCardReason list. parse maps the checked
 * response onto the list and stores it in a Bundle under the endpoint path. The Parcel constructor
 * and CREATOR rebuild the request through Request's parceling.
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
import ru.taltavia.faktura.jur.model.CorpCardReason;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.exception.DataException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class GetCorpCardBlockUnblockReasonsRequest extends Request {

    /**
     * The anonymous TypeToken subclass keeps ArrayList<CorpCardReason> as a runtime type, so Gson
     * produces CorpCardReason elements.
     */
    public static final Type LIST_TYPE = new TypeToken<ArrayList<CorpCardReason>>() {}.getType();

    public GetCorpCardBlockUnblockReasonsRequest(long accountId, String productId) {
        super("json/card/blockUnblockStateMap", NetworkConnection.Method.POST);

        appendParameter("accountId", accountId);
        // productId goes out under the server name corpCardId, the same name GetCardMotionsRequest
        // uses for a card's product id.
        appendParameter("corpCardId", productId);
    }

    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException, DataException {
        JsonElement resultJSON = ErrorHandler.processErrors(response);

        // A JSON null response gives a null list, which is stored in the Bundle as is.
        ArrayList<CorpCardReason> result = new Gson().fromJson(resultJSON, LIST_TYPE);

        Bundle request = new Bundle();
        request.putParcelableArrayList("json/card/blockUnblockStateMap", result);
        return request;
    }

    /**
     * This class needs to have a static field <code>CREATOR</code>
     * from the <code>android.os.Parcelable</code> interface.
     */
    public static final Parcelable.Creator<GetCorpCardBlockUnblockReasonsRequest> CREATOR = new Parcelable.Creator<GetCorpCardBlockUnblockReasonsRequest>() {

        @Override
        public GetCorpCardBlockUnblockReasonsRequest createFromParcel(Parcel source) {
            return new GetCorpCardBlockUnblockReasonsRequest(source);
        }

        @Override
        public GetCorpCardBlockUnblockReasonsRequest[] newArray(int size) {
            return new GetCorpCardBlockUnblockReasonsRequest[size];
        }
    };

    public GetCorpCardBlockUnblockReasonsRequest(Parcel src) {
        super(src);
    }
}
