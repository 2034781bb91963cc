/*
 * Saves or sends a free-form document as a JSON body: the SAVE action picks the save endpoint and
 * any other action picks send. One constructor sends an existing document by id; the other builds
 * a new one from a form layout, with one entry for each field. After the shared error check, parse
 * returns the action's name so the caller knows whether it saved or sent. The action is parceled
 * after the base state.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.Action;
import ru.taltavia.faktura.jur.model.forms.FieldToServer;
import ru.taltavia.faktura.jur.model.forms.FormLayout;
import ru.taltavia.faktura.network.exception.CustomRequestException;

public class FreeDocSendRequest extends JsonRequest {

    public Action action;

    public FreeDocSendRequest(Action action, Long docId) {
        // For example, Action.SAVE posts to json/freedocuments/save, while Action.DELETE or a null
        // action posts to json/freedocuments/send.
        super(Action.SAVE.equals(action) ? "json/freedocuments/save" : "json/freedocuments/send");
        requestObject = new JsonObject();
        requestObject.addProperty("clientId", BanksHelper.getCurrentOrgId());
        requestObject.addProperty("bankId", BanksHelper.getCurrentBankId());
        // Here docId is sent as documentId, whereas the layout constructor sends docId as
        // documentTypeId and receiptId as documentId.
        requestObject.addProperty("documentId", docId);
        this.action = action;
    }

    /**
     * The layout must be non-null, because its fields are iterated; null ids become JSON null
     * members, since Gson's addProperty stores a null number as JsonNull.
     */
    public FreeDocSendRequest(FormLayout layout, Action action, Long docId, Long receiptId, Long notificationId) {
        super(Action.SAVE.equals(action) ? "json/freedocuments/save" : "json/freedocuments/send");
        requestObject = new JsonObject();
        requestObject.addProperty("clientId", BanksHelper.getCurrentOrgId());
        requestObject.addProperty("bankId", BanksHelper.getCurrentBankId());
        requestObject.addProperty("documentTypeId", docId);
        requestObject.addProperty("documentId", receiptId);
        // notificationId is sent under prevDocumentId.
        requestObject.addProperty("prevDocumentId", notificationId);

        final JsonArray jsonArray = new JsonArray();
        // Fields go into an array rather than an object keyed by request key, so fields that share
        // a key are all kept, each with its request key, value and type.
        for (FieldToServer f : layout.getFields()) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("requestKey", f.getReqKey());
            jsonObject.addProperty("defaultValue", f.getValue());
            jsonObject.addProperty("type", f.getType());
            jsonArray.add(jsonObject);
        }

        requestObject.add("fields", jsonArray);
        this.action = action;
    }

    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        ErrorHandler.processErrors(response);

        Bundle data = new Bundle();
        // The action must be non-null here and in writeToParcel, because both call its name.
        data.putString("saved_bundle_data", action.name());

        return data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(action.name());
    }

    ///////////////////////////////////////////////////////////////////////////
    // Parcelable
    ///////////////////////////////////////////////////////////////////////////

    public static final Creator<FreeDocSendRequest> CREATOR = new Creator<FreeDocSendRequest>() {
        @Override
        public FreeDocSendRequest createFromParcel(Parcel in) {
            return new FreeDocSendRequest(in);
        }

        @Override
        public FreeDocSendRequest[] newArray(int size) {
            return new FreeDocSendRequest[size];
        }
    };

    public FreeDocSendRequest(Parcel in) {
        super(in);
        // The action is read after base state, matching the order in writeToParcel.
        action = Action.getActionByName(in.readString());
    }
}
