/*
 * Sends the current state of a payment form to the server by POST and turns the reply into a form
 * object. onChangedForm picks the endpoint from the payment type. It adds the current bank and
 * organisation ids from BanksHelper, the mode flags from FormParameters and every field value.
 * parse checks the reply through ErrorHandler, then has Gson build a Form using Form's own field
 * deserializer, and returns it in a Bundle. The Parcel constructor restores the request through
 * the base class only.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.PaymentType;
import ru.taltavia.faktura.jur.model.forms.FieldToServer;
import ru.taltavia.faktura.jur.model.forms.Form;
import ru.taltavia.faktura.jur.model.forms.FormParameters;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class PaymentFormRequest extends Request {

    public PaymentFormRequest(String key) {
        super(key, NetworkConnection.Method.POST);
    }

    /**
     * The endpoint is "json/paymentForm/" plus type.url, so a url of "x" gives
     * "json/paymentForm/x". requestKey is sent as chFldReqId. The bank and organisation ids are
     * read when the request is built.
     */
    public static PaymentFormRequest onChangedForm(PaymentType type, FormParameters formParameters, String requestKey) {
        PaymentFormRequest r = new PaymentFormRequest("json/paymentForm/".concat(type.url));

        r.appendParameter("bankId", BanksHelper.getCurrentBankId());
        r.appendParameter("curOrgId", BanksHelper.getCurrentOrgId());
        r.appendParameter("newKbkMode", formParameters.isNewKbkMode());
        r.appendParameter("newOktmoMode", formParameters.isNewOktmoMode());
        r.appendParameter("newContragentMode", formParameters.isNewContragentMode());
        r.appendParameter("contragentChosenByUser", formParameters.isNewContragentSelected());
        r.appendParameter("chFldReqId", requestKey);
        r.appendParameter("searchPayeeResultType", formParameters.getSearchPayeeResultType());
        // Field values go after the fixed parameters, each under its own request key, in the order
        // getFields returns them.
        for (FieldToServer f : formParameters.getFields()) {
            r.appendParameter(f.getReqKey(), f.getValue());
        }

        return r;
    }

    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        JsonElement jsonElement = ErrorHandler.processErrors(response);
        GsonBuilder builder = new GsonBuilder();
        // Registering the adapter for Form.LIST_TYPE makes Gson use Form.FieldDeserializer for
        // that list type instead of plain reflection.
        builder.registerTypeAdapter(Form.LIST_TYPE, new Form.FieldDeserializer());
        Gson gson = builder.create();
        Form form = gson.fromJson(jsonElement, Form.class);
        Bundle bundle = new Bundle();

        // The form is stored under a key equal to the endpoint prefix, and readers of the Bundle
        // must use that exact string.
        bundle.putParcelable("json/paymentForm/", form);

        return bundle;
    }

    // **************** Parcelable boilerplate **************************

    public PaymentFormRequest(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<PaymentFormRequest> CREATOR = new Parcelable.Creator<PaymentFormRequest>() {
        @Override
        public PaymentFormRequest createFromParcel(Parcel in) {
            return new PaymentFormRequest(in);
        }

        @Override
        public PaymentFormRequest[] newArray(int size) {
            return new PaymentFormRequest[size];
        }
    };
}
