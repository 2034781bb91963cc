/*
 * Loads the full account list of the current organisation in the current bank and returns it
 * together with the organisation id it was requested for. The constructor takes the org id from
 * BanksHelper into clientId and sends it with bankId and allAccountsRequest=true. parse turns the
 * checked response into an AccountList, lets it validate itself through checkParsing, and bundles
 * both values. clientId travels through the Parcel after Request's own data, so writeToParcel and
 * the Parcel constructor must keep that order.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.AccountList;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class GetAccountsRequest extends Request {

    /**
     * Holds the org id read at construction time. parse reports this value rather than reading
     * BanksHelper again, so if the organisation is switched before the reply arrives, the list is
     * still tagged with the org it was requested for.
     */
    public long clientId;

    public GetAccountsRequest(boolean useCachedData) {
        super("json/getAccounts", NetworkConnection.Method.POST);

        this.clientId = BanksHelper.getCurrentOrgId();
        this.isCacheDataEnabled = useCachedData;

        appendParameter("clientId", clientId);
        appendParameter("bankId", BanksHelper.getCurrentBankId());
        appendParameter("allAccountsRequest", true);
    }

    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        JsonElement resultJSON = ErrorHandler.processErrors(response);

        AccountList result = new Gson().fromJson(resultJSON, AccountList.class);
        result.checkParsing();

        Bundle request = new Bundle();
        request.putParcelable("json/getAccounts", result);
        request.putLong("clientId", clientId);
        return request;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(clientId);
    }

    /**
     * This class needs to have a static field <code>CREATOR</code>
     * from the <code>android.os.Parcelable</code> interface.
     */
    public static final Parcelable.Creator<GetAccountsRequest> CREATOR = new Parcelable.Creator<GetAccountsRequest>() {

        @Override
        public GetAccountsRequest createFromParcel(Parcel source) {
            return new GetAccountsRequest(source);
        }

        @Override
        public GetAccountsRequest[] newArray(int size) {
            return new GetAccountsRequest[size];
        }
    };

    public GetAccountsRequest(Parcel src) {
        super(src);
        clientId = src.readLong();
    }
}
