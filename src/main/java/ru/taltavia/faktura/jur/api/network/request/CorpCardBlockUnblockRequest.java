/*
 * Blocks or unblocks a corporate card by posting the account, card and card state ids, extra info
 * and a block flag to one endpoint. After the shared error check, parse returns the action's name
 * in the result bundle, so the screen that started the request can tell what finished. The action
 * is parceled with the base state, so this reply still works after the request passes through a
 * Parcel.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.model.Action;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.exception.DataException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class CorpCardBlockUnblockRequest extends Request {

    public Action action;

    public CorpCardBlockUnblockRequest(long accountId, String additionalInfo, boolean block,
                                       long cardStateMapId, String corpCardId, Action action) {
        super("json/card/blockUnblock", NetworkConnection.Method.POST);

        appendParameter("accountId", accountId);
        appendParameter("additionalInfo", additionalInfo);
        // The same endpoint serves both operations: true asks for a block and false for an
        // unblock.
        appendParameter("block", block);
        appendParameter("cardStateMapId", cardStateMapId);
        appendParameter("corpCardId", corpCardId);

        // The action is not sent to the server; it is kept only for the result bundle and must be
        // non-null, since parse and writeToParcel call its name.
        this.action = action;
    }

    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException, DataException {
        ErrorHandler.processErrors(response);

        Bundle data = new Bundle();
        data.putString("saved_bundle_data", action.name());

        return data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The action goes after base state; the Parcel constructor reads it in that same order.
        dest.writeString(action.name());
    }

    ///////////////////////////////////////////////////////////////////////////
    // Parcelable
    ///////////////////////////////////////////////////////////////////////////

    public static final Creator<CorpCardBlockUnblockRequest> CREATOR = new Creator<CorpCardBlockUnblockRequest>() {
        @Override
        public CorpCardBlockUnblockRequest createFromParcel(Parcel in) {
            return new CorpCardBlockUnblockRequest(in);
        }

        @Override
        public CorpCardBlockUnblockRequest[] newArray(int size) {
            return new CorpCardBlockUnblockRequest[size];
        }
    };

    public CorpCardBlockUnblockRequest(Parcel in) {
        super(in);
        action = Action.getActionByName(in.readString());
    }
}
