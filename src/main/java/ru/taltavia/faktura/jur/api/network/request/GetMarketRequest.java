/*
 * Builds a POST to the marketplace endpoint for the currently selected bank and turns the reply
 * into a list of market sections. The constructor adds the bank id only when BanksHelper reports a
 * current bank. parse runs the raw reply through ErrorHandler.processErrors, reads the
 * "sectionList" array with Gson and returns it in a Bundle under a key equal to the endpoint path.
 * The Parcel constructor and CREATOR rebuild the request after parceling; this class keeps no
 * fields of its own, so only the base Request state travels.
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
import ru.taltavia.faktura.jur.model.market.MarketSection;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

@SuppressWarnings("WeakerAccess")
public class GetMarketRequest extends Request {
    public static final Parcelable.Creator<GetMarketRequest> CREATOR = new Parcelable.Creator<GetMarketRequest>() {
        @Override
        public GetMarketRequest createFromParcel(@NonNull Parcel source) {
            return new GetMarketRequest(source);
        }

        @Override
        public GetMarketRequest[] newArray(int size) {
            return new GetMarketRequest[size];
        }
    };

    /**
     * Naming ArrayList rather than List makes Gson build an ArrayList, which is what lets parse
     * cast the result for putParcelableArrayList.
     */
    public static final Type LIST_TYPE = new TypeToken<ArrayList<MarketSection>>() {
    }.getType();

    public GetMarketRequest() {
        super("json/bank/marketplace/get", NetworkConnection.Method.POST);
        // With no current bank the request is still built, just without a bankId parameter.
        if (BanksHelper.getCurrentBank() != null) {
            appendParameter("bankId", BanksHelper.getCurrentBank().getId());
        }
    }

    @Override
    public Bundle parse(final String str) throws JSONException, CustomRequestException {
        JsonElement obj = ErrorHandler.processErrors(str);
        // If the reply object has no "sectionList", Gson receives null and returns null, so the
        // Bundle then holds a null list.
        final List<MarketSection> list = new Gson().fromJson(obj.getAsJsonObject().get("sectionList"), LIST_TYPE);
        final Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("json/bank/marketplace/get", (ArrayList<? extends Parcelable>) list);
        return bundle;
    }

    public GetMarketRequest(Parcel source) {
        super(source);
    }
}
