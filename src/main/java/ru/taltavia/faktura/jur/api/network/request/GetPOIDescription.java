/*
 * Loads the description of either a bank point of interest or a discount, chosen by a flag, and
 * parses the reply into one PoiDescription. The flag decides both the endpoint and the name of the
 * id parameter in the constructor. parse is the same for both kinds and stores the object under
 * "saved_bundle_data".
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.model.PoiDescription;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

@SuppressWarnings("WeakerAccess")
public class GetPOIDescription extends Request {
    public static final Parcelable.Creator<GetPOIDescription> CREATOR = new Parcelable.Creator<GetPOIDescription>() {
        @Override
        public GetPOIDescription createFromParcel(@NonNull Parcel source) {
            return new GetPOIDescription(source);
        }

        @Override
        public GetPOIDescription[] newArray(int size) {
            return new GetPOIDescription[size];
        }
    };

    /**
     * Example: isDiscount true posts to "json/getDiscountDescription" with discountId set to uid.
     * False posts to "json/getBankPOIDescription" with objectUiid set to uid instead.
     */
    public GetPOIDescription(String uid, boolean isDiscount) {
        super(isDiscount ? "json/getDiscountDescription" : "json/getBankPOIDescription", NetworkConnection.Method.POST);
        appendParameter(isDiscount ? "discountId" : "objectUiid", uid);
    }

    @Override
    public Bundle parse(String data) throws JSONException, CustomRequestException {
        JsonElement obj = ErrorHandler.processErrors(data);
        Bundle bundle = new Bundle();
        bundle.putParcelable("saved_bundle_data", new Gson().fromJson(obj, PoiDescription.class));
        return bundle;
    }

    /**
     * Protected, yet CREATOR can still call it because CREATOR is nested in this class.
     */
    protected GetPOIDescription(Parcel in) {
        super(in);
    }
}
