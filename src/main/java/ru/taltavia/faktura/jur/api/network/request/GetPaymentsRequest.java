/*
 * Requests one page of payments for the current organisation and bank, filtered by state group and
 * an optional filter, and parses them into a list of Payment objects. An EventType may redirect
 * the request to its own list URL, and the returned-payment type adds an isViewed=false parameter.
 * Only lastOperationId is kept as a field. parse uses it for the has_op flag, and it is the one
 * value added to the Parcel beyond the base Request.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.EventType;
import ru.taltavia.faktura.jur.model.Filter;
import ru.taltavia.faktura.jur.model.Payment;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class GetPaymentsRequest extends Request {
    public static final Parcelable.Creator<GetPaymentsRequest> CREATOR = new Parcelable.Creator<GetPaymentsRequest>() {
        @Override
        public GetPaymentsRequest createFromParcel(@NonNull Parcel source) {
            return new GetPaymentsRequest(source);
        }

        @Override
        public GetPaymentsRequest[] newArray(int size) {
            return new GetPaymentsRequest[size];
        }
    };

    /**
     * Concrete ArrayList type, so the cast in parse holds for whatever list Gson builds.
     */
    public static final Type LIST_TYPE = new TypeToken<ArrayList<Payment>>() {
    }.getType();

    public Long lastOperationId;

    /**
     * The endpoint is eventType's list URL when both eventType and that URL are non-null,
     * otherwise "json/getPayments". count is unboxed and must not be null.
     */
    public GetPaymentsRequest(@NonNull Integer count, final String stateGroup, final Long lastOperationId,
                              final Filter filter, final EventType eventType) {
        super(eventType != null && eventType.getListUrl() != null ?
                eventType.getListUrl() : "json/getPayments", NetworkConnection.Method.POST);
        appendParameter("clientId", BanksHelper.getCurrentOrgId());
        appendParameter("bankId", BanksHelper.getCurrentBankId());
        appendParameter("count", count.intValue());
        appendParameter("lastId", lastOperationId);
        appendParameter("stateGroup", stateGroup);
        // Here the filter also supplies the account id, so without a filter no accountId parameter
        // is sent.
        if (filter != null) {
            appendParameter("accountId", filter.getAccountId());
            appendParameter("minAmount", filter.getMinAmount());
            appendParameter("maxAmount", filter.getMaxAmount());
            appendParameter("dateFrom", filter.getDateFrom());
            appendParameter("dateTo", filter.getDateTo());
        }
        // Only PAYMENT_RETURNED adds isViewed=false; every other type, and a null eventType, sends
        // no isViewed parameter.
        if (eventType == EventType.PAYMENT_RETURNED) {
            appendParameter("isViewed", false);
        }
        this.lastOperationId = lastOperationId;
    }

    @Override
    public Bundle parse(final String str) throws JSONException, CustomRequestException {

        final JsonElement obj = ErrorHandler.processErrors(str);
        Bundle bundle = new Bundle();

        bundle.putBoolean("has_op", lastOperationId != null);

        // The response is either the list itself or an object holding it under "payments"
        final JsonElement elementPayments = !obj.isJsonArray() ?
                obj.getAsJsonObject().get("payments") : obj;

        final List<Payment> listPayments = new Gson().fromJson(
                elementPayments,
                LIST_TYPE
        );
        // The key stays "json/getPayments" even when an EventType list URL was used, so the Bundle
        // key does not depend on which endpoint was called.
        bundle.putParcelableArrayList("json/getPayments", (ArrayList<? extends Parcelable>) listPayments);
        return bundle;
    }

    /**
     * Appends lastOperationId after the base state with writeValue, which carries null. The Parcel
     * constructor must read it back at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(this.lastOperationId);
    }

    public GetPaymentsRequest(Parcel in) {
        super(in);
        this.lastOperationId = (Long) in.readValue(Long.class.getClassLoader());
    }
}
