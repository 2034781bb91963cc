/*
 * Loads the dashboard summary for the current organisation and bank in one call and returns it as
 * a single DashboardInfo. parse hands the whole checked response to DashboardInfo.Deserializer
 * through a GsonBuilder and stores the result under the endpoint path.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.DashboardInfo;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class GetDashboardRequest extends Request {

    public GetDashboardRequest() {
        super("json/dashboard/getAll", NetworkConnection.Method.POST);

        // Org and bank ids are read from BanksHelper when the object is built, so switching either
        // one afterwards does not change this request.
        appendParameter("clientId", BanksHelper.getCurrentOrgId());
        appendParameter("bankId", BanksHelper.getCurrentBankId());
    }

    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        JsonElement resultJSON = ErrorHandler.processErrors(response);

        GsonBuilder builder = new GsonBuilder();
        // The adapter is registered for DashboardInfo.class itself, so the top-level object is
        // built by the custom deserializer instead of Gson's field reflection.
        builder.registerTypeAdapter(DashboardInfo.class, new DashboardInfo.Deserializer());
        DashboardInfo result = builder.create().fromJson(resultJSON, DashboardInfo.class);

        Bundle request = new Bundle();
        request.putParcelable("json/dashboard/getAll", result);
        return request;
    }

    /**
     * This class needs to have a static field <code>CREATOR</code>
     * from the <code>android.os.Parcelable</code> interface.
     */
    public static final Parcelable.Creator<GetDashboardRequest> CREATOR = new Parcelable.Creator<GetDashboardRequest>() {

        @Override
        public GetDashboardRequest createFromParcel(Parcel source) {
            return new GetDashboardRequest(source);
        }

        @Override
        public GetDashboardRequest[] newArray(int size) {
            return new GetDashboardRequest[size];
        }
    };

    public GetDashboardRequest(Parcel src) {
        super(src);
    }
}
