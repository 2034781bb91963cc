/*
 * Posts to a url chosen by the caller and only checks the reply for errors. It sends the current
 * organisation id as clientId and the current bank id. parse returns null, so a call yields no
 * data beyond success or the error raised by ErrorHandler.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class ViewDocumentsRequest extends Request {
    public ViewDocumentsRequest(String url) {
        super(url, NetworkConnection.Method.POST);
        // The organisation id goes under clientId here, while other requests send it as orgId or
        // curOrgId.
        appendParameter("clientId", BanksHelper.getCurrentOrgId());
        appendParameter("bankId", BanksHelper.getCurrentBankId());
    }

    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        ErrorHandler.processErrors(response);
        // A null Bundle means the receiver gets nothing back on success.
        return null;
    }

    // **************** Parcelable boilerplate **************************

    public ViewDocumentsRequest(Parcel in) {
        // Restores only base state, since this class adds no fields of its own.
        super(in);
    }


    public static final Parcelable.Creator<ViewDocumentsRequest> CREATOR = new Parcelable.Creator<ViewDocumentsRequest>() {
        @Override
        public ViewDocumentsRequest createFromParcel(Parcel in) {
            return new ViewDocumentsRequest(in);
        }

        @Override
        public ViewDocumentsRequest[] newArray(int size) {
            return new ViewDocumentsRequest[size];
        }
    };
}
