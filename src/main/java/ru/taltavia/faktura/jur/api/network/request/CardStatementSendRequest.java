/*
 * Posts a corporate card statement request as a JSON body. The body holds the current bank,
 * organisation and user ids, plus, when a form layout is given, one object built from that form's
 * fields. parse only checks the response for errors and returns an empty bundle.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;

import com.google.gson.JsonObject;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.forms.FieldToServer;
import ru.taltavia.faktura.jur.model.forms.FormLayout;
import ru.taltavia.faktura.network.exception.CustomRequestException;

public class CardStatementSendRequest extends JsonRequest {

    public CardStatementSendRequest(FormLayout layout) {
        super("json/card/sendStatement");
        requestObject = new JsonObject();
        requestObject.addProperty("bankId", BanksHelper.getCurrentBankId());
        requestObject.addProperty("curOrgId", BanksHelper.getCurrentOrgId());
        requestObject.addProperty("userId", BanksHelper.getUserId());

        // A null layout still sends the request, but the body then has no corpCardStatement
        // member.
        if (layout != null) {
            final JsonObject formObject = new JsonObject();
            // Each field becomes one property keyed by its request key; if two fields share a key,
            // the later value replaces the earlier one, since a JsonObject keeps one value per
            // key.
            for (FieldToServer field : layout.getFields()) {
                formObject.addProperty(field.getReqKey(), field.getValue());
            }
            requestObject.add("corpCardStatement", formObject);
        }
    }

    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        ErrorHandler.processErrors(response);
        // An empty bundle rather than null is returned, so callers can read from the result
        // without a null check.
        return new Bundle();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Parcelable
    ///////////////////////////////////////////////////////////////////////////

    public static final Creator<CardStatementSendRequest> CREATOR = new Creator<CardStatementSendRequest>() {
        @Override
        public CardStatementSendRequest createFromParcel(Parcel in) {
            return new CardStatementSendRequest(in);
        }

        @Override
        public CardStatementSendRequest[] newArray(int size) {
            return new CardStatementSendRequest[size];
        }
    };

    /**
     * Only base state is restored; requestObject is not rebuilt here, so it depends on the
     * JsonRequest Parcel constructor.
     */
    public CardStatementSendRequest(Parcel in) {
        super(in);
    }
}
