/*
 * Asks the server for the restrictions on a set of accounts and returns them as a list of
 * AccountRestriction objects. Each constructor adds one accountId parameter per account, in list
 * order. parse reads the accountRestrictions array from the checked response and stores it in a
 * Bundle under the endpoint path. The Parcel constructor and CREATOR rebuild the request through
 * Request's own parceling.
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
import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.AccountRestriction;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class GetAccountRestrictionsRequest extends Request {

    /**
     * The anonymous TypeToken subclass keeps the generic ArrayList<AccountRestriction> type that
     * erasure would drop, so Gson builds AccountRestriction elements rather than plain maps.
     */
    public static final Type LIST_TYPE = new TypeToken<ArrayList<AccountRestriction>>() {}.getType();

    /**
     * accounts must not be null, and an empty list sends the request with no accountId at all. Two
     * accounts give two accountId entries.
     */
    public GetAccountRestrictionsRequest(List<Account> accounts, boolean isCachedDataEnabled) {
        super("json/getAccountRestrictions", NetworkConnection.Method.POST);

        this.isCacheDataEnabled = isCachedDataEnabled;

        for (Account account : accounts) {
            appendParameter("accountId", account.id);
        }
    }


    /**
     * Adds the same parameters as the other constructor but does not touch isCacheDataEnabled,
     * leaving it at whatever Request sets.
     */
    public GetAccountRestrictionsRequest(List<Account> accounts) {
        super("json/getAccountRestrictions", NetworkConnection.Method.POST);

        for (Account account : accounts) {
            appendParameter("accountId", account.id);
        }
    }


    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        JsonObject resultJSON = ErrorHandler.processErrors(response).getAsJsonObject();

        Bundle result = new Bundle();
        // If the response has no accountRestrictions member, get returns null and Gson gives back
        // null, so the Bundle then holds a null list.
        result.putParcelableArrayList("json/getAccountRestrictions",
                (ArrayList<AccountRestriction>) new Gson().fromJson(resultJSON.get("accountRestrictions"), LIST_TYPE));
        return result;
    }


    /**
     * This class needs to have a static field <code>CREATOR</code>
     * from the <code>android.os.Parcelable</code> interface.
     */
    public static final Parcelable.Creator<GetAccountRestrictionsRequest> CREATOR = new Parcelable.Creator<GetAccountRestrictionsRequest>() {

        @Override
        public GetAccountRestrictionsRequest createFromParcel(Parcel source) {
            return new GetAccountRestrictionsRequest(source);
        }

        @Override
        public GetAccountRestrictionsRequest[] newArray(int size) {
            return new GetAccountRestrictionsRequest[size];
        }
    };

    public GetAccountRestrictionsRequest(Parcel src) {
        super(src);
    }
}
