/*
 * Requests the movements on one corporate card, filtered by confirmation, amount range and dates,
 * and returns them as a CardMotion list. The constructor copies the filter's values into POST
 * parameters. parse maps the checked response straight onto the list and stores it under the
 * endpoint path.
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
import ru.taltavia.faktura.jur.model.CardMotion;
import ru.taltavia.faktura.jur.ui.fragment.StatementFilterFragment;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class GetCardMotionsRequest extends Request {

    /**
     * The anonymous TypeToken subclass keeps the generic element type CardMotion, which erasure
     * would otherwise drop for Gson.
     */
    public static final Type LIST_TYPE = new TypeToken<ArrayList<CardMotion>>() {}.getType();

    /**
     * filter and filter.card must be non-null. The card supplies both its account id and its
     * product id, and the product id is sent as corpCardId. Amounts and dates are passed exactly
     * as the filter holds them, with no conversion here.
     */
    public GetCardMotionsRequest(StatementFilterFragment.Filter filter) {
        super("json/card/motions", NetworkConnection.Method.POST);

        appendParameter("accountId", filter.card.getAccountId());
        appendParameter("corpCardId", filter.card.getProductId());
        appendParameter("confirmedOnly", filter.isOnlyConfirmed());
        appendParameter("minAmount", filter.minAmount);
        appendParameter("maxAmount", filter.maxAmount);
        appendParameter("dateFrom", filter.dateFrom);
        appendParameter("dateTo", filter.dateTo);
    }

    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        JsonElement resultJSON = ErrorHandler.processErrors(response);

        // Elements keep the order of the JSON array, and nothing is sorted at this point.
        ArrayList<CardMotion> result = new Gson().fromJson(resultJSON, LIST_TYPE);
        // Day headers are added by CardMotionsAdapter.setData, after the view model sorts the list.

        Bundle request = new Bundle();
        request.putParcelableArrayList("json/card/motions", result);
        return request;
    }

    /**
     * This class needs to have a static field <code>CREATOR</code>
     * from the <code>android.os.Parcelable</code> interface.
     */
    public static final Parcelable.Creator<GetCardMotionsRequest> CREATOR = new Parcelable.Creator<GetCardMotionsRequest>() {

        @Override
        public GetCardMotionsRequest createFromParcel(Parcel source) {
            return new GetCardMotionsRequest(source);
        }

        @Override
        public GetCardMotionsRequest[] newArray(int size) {
            return new GetCardMotionsRequest[size];
        }
    };

    public GetCardMotionsRequest(Parcel src) {
        super(src);
    }
}
