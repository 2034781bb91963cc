/*
 * Fetches BookerEvent entries for the current organisation and bank over a date window fixed at
 * construction. The events come back as a list in a Bundle under the endpoint path. parse maps the
 * checked response straight onto the list. The Parcel constructor and CREATOR rebuild the request
 * through Request's parceling, and this class adds no state of its own.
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
import ru.taltavia.faktura.jur.model.BookerEvent;
import ru.taltavia.faktura.jur.utils.TimeUtils;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class GetBookerEventsRequest extends Request {

    /**
     * The anonymous TypeToken subclass keeps the element type ArrayList<BookerEvent> at runtime,
     * so Gson can build BookerEvent objects.
     */
    public static final Type LIST_TYPE = new TypeToken<ArrayList<BookerEvent>>() {}.getType();

    public GetBookerEventsRequest() {
        super("json/dashboard/getBookerEvents", NetworkConnection.Method.POST);

        appendParameter("clientId", BanksHelper.getCurrentOrgId());
        appendParameter("bankId", BanksHelper.getCurrentBankId());
        // periodBegin comes from getDaysAgo(3) and periodEnd from getDaysAgo(-7), a negative
        // offset of the same helper, and both are formatted by formatServerDate. The dates are
        // computed when the object is built.
        appendParameter("periodBegin", TimeUtils.formatServerDate(TimeUtils.getDaysAgo(3)));
        appendParameter("periodEnd", TimeUtils.formatServerDate(TimeUtils.getDaysAgo(-7)));
    }

    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        JsonElement resultJSON = ErrorHandler.processErrors(response);

        // When the response element is JSON null, Gson returns null and that null goes into the
        // Bundle unchanged. Only GetCorpCardsRequest swaps such a null for an empty list.
        ArrayList<BookerEvent> result = new Gson().fromJson(resultJSON, LIST_TYPE);

        Bundle request = new Bundle();
        request.putParcelableArrayList("json/dashboard/getBookerEvents", result);
        return request;
    }

    /**
     * This class needs to have a static field <code>CREATOR</code>
     * from the <code>android.os.Parcelable</code> interface.
     */
    public static final Parcelable.Creator<GetBookerEventsRequest> CREATOR = new Parcelable.Creator<GetBookerEventsRequest>() {

        @Override
        public GetBookerEventsRequest createFromParcel(Parcel source) {
            return new GetBookerEventsRequest(source);
        }

        @Override
        public GetBookerEventsRequest[] newArray(int size) {
            return new GetBookerEventsRequest[size];
        }
    };

    public GetBookerEventsRequest(Parcel src) {
        super(src);
    }
}
