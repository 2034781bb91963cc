/*
 * Asks the server to create a statement for a service package on an account by posting both ids.
 * parse only checks the response for errors and returns an empty bundle, so success carries no
 * data beyond the absence of an exception.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class CreateServicePackageStatementRequest extends Request {

    public CreateServicePackageStatementRequest(long accountId, long serviceId) {
        super("json/servicePackage/statements/create", NetworkConnection.Method.POST);

        appendParameter("accountId", accountId);
        // The serviceId argument is sent under the name servicePackageId.
        appendParameter("servicePackageId", serviceId);
    }


    @Override
    public Bundle parse(String response) throws JSONException,
            CustomRequestException {

        // Any error found by the shared handler surfaces as an exception from parse, before the
        // empty bundle is built.
        ErrorHandler.processErrors(response);

        Bundle data = new Bundle();
        // Returns a non-null empty bundle, so callers can read from the result without a null
        // check.
        return data;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Parcelable
    ///////////////////////////////////////////////////////////////////////////

    public static final Parcelable.Creator<CreateServicePackageStatementRequest> CREATOR = new Parcelable.Creator<CreateServicePackageStatementRequest>() {
        @Override
        public CreateServicePackageStatementRequest createFromParcel(Parcel in) {
            return new CreateServicePackageStatementRequest(in);
        }

        @Override
        public CreateServicePackageStatementRequest[] newArray(int size) {
            return new CreateServicePackageStatementRequest[size];
        }
    };

    /**
     * Nothing beyond base state needs restoring, since both ids live in the request parameters.
     */
    public CreateServicePackageStatementRequest(Parcel in) {
        super(in);
    }
}
