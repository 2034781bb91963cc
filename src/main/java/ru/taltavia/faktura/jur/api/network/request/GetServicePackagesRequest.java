/*
 * Lists the service package products available for one account and returns them as ServicePackage
 * objects in a Bundle. Only the account id is sent, with no bank or organisation ids. parse reads
 * the "servicePackageProducts" array from the object that ErrorHandler.processErrors returns and
 * stores it under the endpoint path.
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
import ru.taltavia.faktura.jur.model.ServicePackage;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

@SuppressWarnings("WeakerAccess")
public class GetServicePackagesRequest extends Request {
    public static final Parcelable.Creator<GetServicePackagesRequest> CREATOR = new Parcelable.Creator<GetServicePackagesRequest>() {
        @Override
        public GetServicePackagesRequest createFromParcel(@NonNull Parcel source) {
            return new GetServicePackagesRequest(source);
        }

        @Override
        public GetServicePackagesRequest[] newArray(int size) {
            return new GetServicePackagesRequest[size];
        }
    };

    /**
     * Concrete ArrayList, so the later cast to ArrayList holds for Gson's result.
     */
    public static final Type LIST_TYPE = new TypeToken<ArrayList<ServicePackage>>() {
    }.getType();

    public GetServicePackagesRequest(final long accountId) {
        super("json/servicePackage/products/getList", NetworkConnection.Method.POST);
        appendParameter("accountId", accountId);
    }

    @Override
    public Bundle parse(final String str) throws JSONException, CustomRequestException {
        // getAsJsonObject fails with IllegalStateException if the processed reply is not a JSON
        // object.
        JsonObject json = ErrorHandler.processErrors(str).getAsJsonObject();

        // A missing "servicePackageProducts" field makes Gson return null, which is stored as is.
        final List<ServicePackage> packages = new Gson().fromJson(
                json.get("servicePackageProducts"),
                LIST_TYPE
        );
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("json/servicePackage/products/getList", (ArrayList<? extends Parcelable>) packages);
        return bundle;
    }

    /**
     * Rebuilds from a Parcel through the base Request alone, since this class holds no state of
     * its own.
     */
    public GetServicePackagesRequest(Parcel source) {
        super(source);
    }
}
