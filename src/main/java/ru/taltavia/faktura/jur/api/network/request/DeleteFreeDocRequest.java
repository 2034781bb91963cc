/*
 * Deletes a free-form document by reusing ConfirmPayment with its own endpoint and a fixed DELETE
 * action. It adds the current organisation, bank and document ids as parameters, and inherits
 * parse, which reports DELETE under saved_bundle_data.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Parcel;

import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.Action;

public class DeleteFreeDocRequest extends ConfirmPayment {
    public DeleteFreeDocRequest(long documentId) {
        super("json/freedocuments/delete", Action.DELETE);
        // The current organisation id is sent under the name clientId.
        appendParameter("clientId", BanksHelper.getCurrentOrgId());
        appendParameter("bankId", BanksHelper.getCurrentBankId());
        appendParameter("documentId", documentId);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Parcelable
    ///////////////////////////////////////////////////////////////////////////

    public static final Creator<DeleteFreeDocRequest> CREATOR = new Creator<DeleteFreeDocRequest>() {
        @Override
        public DeleteFreeDocRequest createFromParcel(Parcel source) {
            return new DeleteFreeDocRequest(source);
        }

        @Override
        public DeleteFreeDocRequest[] newArray(int size) {
            return new DeleteFreeDocRequest[size];
        }
    };

    /**
     * ConfirmPayment's Parcel constructor restores the base state and reads back the action.
     */
    public DeleteFreeDocRequest(Parcel in) {
        super(in);
    }
}
