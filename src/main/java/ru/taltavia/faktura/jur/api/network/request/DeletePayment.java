/*
 * Deletes a payment by posting its id to the delete endpoint, reusing ConfirmPayment so that the
 * result bundle reports DELETE.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Parcel;

import ru.taltavia.faktura.jur.model.Action;

public class DeletePayment extends ConfirmPayment {
    public DeletePayment(long docId) {
        super("json/deletePayment", Action.DELETE);
        // The id is sent as paymentId, not as the docId name the ConfirmPayment constructor uses.
        appendParameter("paymentId", docId);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Parcelable
    ///////////////////////////////////////////////////////////////////////////

    public static final Creator<DeletePayment> CREATOR = new Creator<DeletePayment>() {
        @Override
        public DeletePayment createFromParcel(Parcel source) {
            return new DeletePayment(source);
        }

        @Override
        public DeletePayment[] newArray(int size) {
            return new DeletePayment[size];
        }
    };

    public DeletePayment(Parcel in) {
        super(in);
    }
}
