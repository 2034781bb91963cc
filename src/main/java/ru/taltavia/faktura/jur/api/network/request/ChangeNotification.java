/*
 * Changes or removes the notification email for a bank by posting the email, the bank id, a reject
 * flag and the bank's notification organisations. parse only runs the shared error check and
 * returns an empty bundle.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.model.Bank;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class ChangeNotification extends Request {

    /**
     * The bank must be non-null and have settings with email settings, because the organisation
     * list is read through that chain.
     */
    public ChangeNotification(String email, boolean isRemove, Bank bank) {
        super("json/proxy/changeNotificationEmail", NetworkConnection.Method.POST);
        appendParameter("email", email);
        appendParameter("bankId", bank.getId());
        // The isRemove flag is sent as reject, so true asks the server to drop the email rather
        // than set it.
        appendParameter("reject", isRemove);
        // appendParameter is called once per organisation id under the same name orgIdList; for
        // ids 5 and 7 that makes two orgIdList parameters, and an empty list adds none.
        for (Long orgId : bank.getSettings().getEmailSettings().getOrganizations()) {
            appendParameter("orgIdList", orgId);
        }
    }

    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        ErrorHandler.processErrors(response);
        return new Bundle();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Parcelable
    ///////////////////////////////////////////////////////////////////////////

    public static final Creator<ChangeNotification> CREATOR = new Creator<ChangeNotification>() {
        @Override
        public ChangeNotification createFromParcel(Parcel in) {
            return new ChangeNotification(in);
        }

        @Override
        public ChangeNotification[] newArray(int size) {
            return new ChangeNotification[size];
        }
    };

    public ChangeNotification(Parcel in) {
        super(in);
    }
}
