/*
 * Lists corporate card requests for the current bank and organisation, restricted to the given
 * accounts, and returns them as CorpCardStatement objects. The constructor sends bankId and
 * clientId once and one accountIds entry per account. parse pulls the requestsList array out of
 * the checked response object and stores it under the endpoint path.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.CorpCardStatement;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.exception.DataException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class GetCorpCardStatementsRequest extends Request {

    /**
     * The anonymous TypeToken subclass carries the generic ArrayList<CorpCardStatement> type
     * through erasure so Gson can build the elements.
     */
    public static final Type LIST_TYPE = new TypeToken<ArrayList<CorpCardStatement>>() {}.getType();

    /**
     * accounts must not be null. With three accounts the request carries accountIds three times,
     * and with none it goes out with only bank and client.
     */
    public GetCorpCardStatementsRequest(List<Account> accounts) {
        super("json/card/requests", NetworkConnection.Method.POST);

        appendParameter("bankId", BanksHelper.getCurrentBankId());
        appendParameter("clientId", BanksHelper.getCurrentOrgId());
        for (Account account : accounts) {
            appendParameter("accountIds", account.id);
        }
    }

    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException, DataException {
        // getAsJsonObject throws IllegalStateException when the checked response is not a JSON
        // object, for example a bare array.
        JsonObject resultJSON = ErrorHandler.processErrors(response).getAsJsonObject();

        // A missing requestsList member makes get return null, and Gson then returns a null list.
        ArrayList<CorpCardStatement> result = new Gson().fromJson(resultJSON.get("requestsList"), LIST_TYPE);

        Bundle request = new Bundle();
        request.putParcelableArrayList("json/card/requests", result);
        return request;
    }

    /**
     * This class needs to have a static field <code>CREATOR</code>
     * from the <code>android.os.Parcelable</code> interface.
     */
    public static final Parcelable.Creator<GetCorpCardStatementsRequest> CREATOR = new Parcelable.Creator<GetCorpCardStatementsRequest>() {

        @Override
        public GetCorpCardStatementsRequest createFromParcel(Parcel source) {
            return new GetCorpCardStatementsRequest(source);
        }

        @Override
        public GetCorpCardStatementsRequest[] newArray(int size) {
            return new GetCorpCardStatementsRequest[size];
        }
    };

    public GetCorpCardStatementsRequest(Parcel src) {
        super(src);
    }
}
