/*
 * Sends the corporate card statement form to the server as a JSON body and gets back a Form to
 * display. The constructor builds requestObject from the current bank, organisation and user ids
 * and the reqKey passed in as chFldReqKey. When a layout is given, it also adds one property per
 * layout field under corpCardStatement. parse deserializes the checked response into a Form, using
 * a custom deserializer for its field list type.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.forms.FieldToServer;
import ru.taltavia.faktura.jur.model.forms.Form;
import ru.taltavia.faktura.jur.model.forms.FormLayout;
import ru.taltavia.faktura.network.exception.CustomRequestException;

public class GetCorpCardRequestForm extends JsonRequest {

    public GetCorpCardRequestForm(FormLayout layout, String reqKey) {
        super("json/card/requestStatementForm");

        requestObject = new JsonObject();

        requestObject.addProperty("bankId", BanksHelper.getCurrentBankId());
        requestObject.addProperty("curOrgId", BanksHelper.getCurrentOrgId());
        requestObject.addProperty("userId", BanksHelper.getUserId());

        //ChFldReq
        requestObject.addProperty("chFldReqKey", reqKey);

        //Props
        if (layout != null) {
            // Without a layout, the body carries only the four top-level properties and no
            // corpCardStatement object.
            JsonObject properties = new JsonObject();
            for (FieldToServer property : layout.getFields()) {
                // Property names come from getReqKey. If two fields share a key, Gson's JsonObject
                // keeps the value added last.
                properties.addProperty(property.getReqKey(), property.getValue());
            }
            requestObject.add("corpCardStatement", properties);
        }
    }

    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        JsonElement resultJSON = ErrorHandler.processErrors(response);

        GsonBuilder builder = new GsonBuilder();
        // The adapter is registered for Form.LIST_TYPE rather than Form.class. Gson therefore uses
        // FieldDeserializer only where Form holds a value of that type, and fills the rest of Form
        // by reflection.
        builder.registerTypeAdapter(Form.LIST_TYPE, new Form.FieldDeserializer());
        Form result = builder.create().fromJson(resultJSON, Form.class);

        Bundle request = new Bundle();
        // The result key is json/paymentForm/, not this request's own path, so whoever reads the
        // Bundle must look it up under that key.
        request.putParcelable("json/paymentForm/", result);
        return request;
    }

    /**
     * This class needs to have a static field <code>CREATOR</code>
     * from the <code>android.os.Parcelable</code> interface.
     */
    public static final Parcelable.Creator<GetCorpCardRequestForm> CREATOR = new Parcelable.Creator<GetCorpCardRequestForm>() {
        @Override
        public GetCorpCardRequestForm createFromParcel(Parcel source) {
            return new GetCorpCardRequestForm(source);
        }

        @Override
        public GetCorpCardRequestForm[] newArray(int size) {
            return new GetCorpCardRequestForm[size];
        }
    };

    public GetCorpCardRequestForm(Parcel src) {
        super(src);
    }
}
