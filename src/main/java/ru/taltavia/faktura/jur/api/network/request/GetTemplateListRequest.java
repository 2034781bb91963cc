/*
 * Loads the user's payment templates for the current organisation and bank. The constructor reads
 * orgId and bankId from BanksHelper once, so a later change there does not reach a request that is
 * already built. parse passes the reply through ErrorHandler.processErrors, reads the "templates"
 * array of the resulting object with Gson and returns it in a Bundle keyed by the endpoint path.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.Template;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class GetTemplateListRequest extends Request {
    public static final Parcelable.Creator<GetTemplateListRequest> CREATOR = new Parcelable.Creator<GetTemplateListRequest>() {
        @Override
        public GetTemplateListRequest createFromParcel(@NonNull Parcel source) {
            return new GetTemplateListRequest(source);
        }

        @Override
        public GetTemplateListRequest[] newArray(int size) {
            return new GetTemplateListRequest[size];
        }
    };

    /**
     * ArrayList type, so the cast in parse matches the list Gson creates.
     */
    public static final Type LIST_TYPE = new TypeToken<ArrayList<Template>>() {
    }.getType();

    public GetTemplateListRequest() {
        super("json/template/getUserPaymentTemplate", NetworkConnection.Method.POST);
        appendParameter("orgId", BanksHelper.getCurrentOrgId());
        appendParameter("bankId", BanksHelper.getCurrentBankId());
    }

    @Override
    public Bundle parse(final String str) throws JSONException, CustomRequestException {
        JsonElement obj = ErrorHandler.processErrors(str);
        // getAsJsonObject throws IllegalStateException when the processed reply is not a JSON
        // object.
        JsonObject json = obj.getAsJsonObject();
        // If "templates" is absent, Gson gets null and returns null, so a null list is stored.
        final List<Template> templates = new Gson().fromJson(
                json.get("templates"),
                LIST_TYPE
        );
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("json/template/getUserPaymentTemplate", (ArrayList<? extends Parcelable>) templates);
        return bundle;
    }

    /**
     * Only the base Request state is restored, since no fields are added here.
     */
    public GetTemplateListRequest(Parcel in) {
        super(in);
    }
}
