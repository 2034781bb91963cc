/*
 * Fetches the deposit product list for the current organisation and bank and returns it as
 * FreeDocType objects. The constructor sends clientId and bankId. parse takes the freeDocProducts
 * array from the checked response object and stores it under the endpoint path. The Parcel
 * constructor and CREATOR rebuild the request through Request's parceling.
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

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.FreeDocType;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class GetDepositsFreeDocIdRequest extends Request {

    /**
     * The anonymous TypeToken subclass keeps ArrayList<FreeDocType> as a runtime type, so Gson
     * creates FreeDocType elements.
     */
    public static final Type LIST_TYPE = new TypeToken<ArrayList<FreeDocType>>() {}.getType();

    public GetDepositsFreeDocIdRequest() {
        super("json/deposit/getProductList", NetworkConnection.Method.POST);

        appendParameter("clientId", BanksHelper.getCurrentOrgId());
        appendParameter("bankId", BanksHelper.getCurrentBankId());
    }

    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        // The response must be a JSON object; otherwise getAsJsonObject throws
        // IllegalStateException.
        JsonObject resultJSON = ErrorHandler.processErrors(response).getAsJsonObject();

        // Only freeDocProducts is read and other members are ignored. If that member is missing,
        // the result is a null list.
        ArrayList<FreeDocType> result = new Gson().fromJson(resultJSON.get("freeDocProducts"), LIST_TYPE);

        Bundle request = new Bundle();
        request.putParcelableArrayList("json/deposit/getProductList", result);
        return request;
    }

    /**
     * This class needs to have a static field <code>CREATOR</code>
     * from the <code>android.os.Parcelable</code> interface.
     */
    public static final Parcelable.Creator<GetDepositsFreeDocIdRequest> CREATOR = new Parcelable.Creator<GetDepositsFreeDocIdRequest>() {

        @Override
        public GetDepositsFreeDocIdRequest createFromParcel(Parcel source) {
            return new GetDepositsFreeDocIdRequest(source);
        }

        @Override
        public GetDepositsFreeDocIdRequest[] newArray(int size) {
            return new GetDepositsFreeDocIdRequest[size];
        }
    };

    /**
     * Restores only the state Request parceled, since this class adds no fields of its own.
     */
    public GetDepositsFreeDocIdRequest(Parcel src) {
        super(src);
    }
}
