/*
 * Lists service package statements for one account of the current organisation and bank. The
 * constructor sends orgId and bankId from BanksHelper together with the given account id. parse
 * passes the reply through ErrorHandler.processErrors, reads the "servicePackageStatements" array
 * of the resulting object with Gson and returns it in a Bundle keyed by the endpoint path. No
 * fields are kept, so parceling involves only the base Request.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.ServicePackageStatement;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

@SuppressWarnings("WeakerAccess")
public class GetServicePackageStatementsRequest extends Request {
    public static final Parcelable.Creator<GetServicePackageStatementsRequest> CREATOR = new Parcelable.Creator<GetServicePackageStatementsRequest>() {
        @Override
        public GetServicePackageStatementsRequest createFromParcel(@NonNull Parcel source) {
            return new GetServicePackageStatementsRequest(source);
        }

        @Override
        public GetServicePackageStatementsRequest[] newArray(int size) {
            return new GetServicePackageStatementsRequest[size];
        }
    };

    /**
     * ArrayList type, so the cast before putParcelableArrayList matches what Gson returns.
     */
    public static final Type LIST_TYPE = new TypeToken<ArrayList<ServicePackageStatement>>() {
    }.getType();

    /**
     * accountId is a boxed Long handed to appendParameter as is, so a null id is not rejected in
     * this constructor.
     */
    public GetServicePackageStatementsRequest(Long accountId) {
        super("json/servicePackage/statements/getList", NetworkConnection.Method.POST);
        appendParameter("orgId", BanksHelper.getCurrentOrgId());
        appendParameter("bankId", BanksHelper.getCurrentBankId());
        appendParameter("accountId", accountId);
    }

    @Override
    public Bundle parse(final String str) throws JSONException, CustomRequestException {
        // getAsJsonObject throws IllegalStateException when the processed reply is not a JSON
        // object.
        JsonObject json = ErrorHandler.processErrors(str).getAsJsonObject();

        // A reply without "servicePackageStatements" gives Gson null, so the Bundle then holds a
        // null list.
        final List<ServicePackageStatement> statements = new Gson().fromJson(
                json.get("servicePackageStatements"),
                LIST_TYPE
        );
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("json/servicePackage/statements/getList", (ArrayList<? extends Parcelable>) statements);
        return bundle;
    }

    public GetServicePackageStatementsRequest(Parcel source) {
        super(source);
    }
}
