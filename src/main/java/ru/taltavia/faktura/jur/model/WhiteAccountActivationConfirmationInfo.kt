/*
 * Confirmation info for white accounting activation, which supplies the success title, message and
 * analytics name. The class has no state of its own, so the parcel carries only a marker int. The
 * creator rebuilds a fresh instance from that marker.
 */
package ru.taltavia.faktura.jur.model

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import ru.taltavia.faktura.jur.rostfinance.R

class WhiteAccountActivationConfirmationInfo :
    ConfirmationInfo(Action.WHITE_ACCOUNTING_CONNECTION, "WhiteAccountingPromoEventsFragment") {

    override fun getConfirmedMessage(context: Context) =
        context.getString(R.string.white_accounting_activation_success)

    override fun getAnalyticsName(): String =
        "white_account_activation"

    override fun getConfirmedTitle(context: Context) =
        context.getString(R.string.request_sent)

    /**
     * The 1 marks a present instance, and createFromParcel turns a nonzero value back into a new
     * object.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    companion object CREATOR : Parcelable.Creator<WhiteAccountActivationConfirmationInfo> {

        override fun createFromParcel(parcel: Parcel): WhiteAccountActivationConfirmationInfo? {
            // A zero marker yields null instead of an instance.
            return if (parcel.readInt() != 0) WhiteAccountActivationConfirmationInfo() else null
        }

        override fun newArray(size: Int): Array<WhiteAccountActivationConfirmationInfo?> =
            arrayOfNulls(size)
    }
}
