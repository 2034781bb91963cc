/*
 * Confirmation info for white accounting deactivation, which differs from the activation variant
 * in its fragment name, success message, analytics name and result key. Like that variant, it has
 * no state, so parceling writes a marker int that the creator reads back.
 */
package ru.taltavia.faktura.jur.model

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import ru.taltavia.faktura.jur.rostfinance.R

class WhiteAccountSettingsConfirmationInfo :
    ConfirmationInfo(Action.WHITE_ACCOUNTING_CONNECTION, "WhiteAccountingSettingsFragment") {

    override fun getConfirmedMessage(context: Context) =
        context.getString(R.string.white_accounting_deactivation_success)

    override fun getAnalyticsName(): String =
        "white_account_deactivation"

    override fun getConfirmedTitle(context: Context) =
        context.getString(R.string.request_sent)

    /**
     * Writes the only data the parcel carries, and createFromParcel reads it back: any nonzero
     * value rebuilds an instance, while zero gives null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    /**
     * Overrides getResultKey, so the deactivation result is delivered under its own key.
     */
    override fun getResultKey(): String =
        "OtherFragmentSettingsRefreshKey"

    companion object CREATOR : Parcelable.Creator<WhiteAccountSettingsConfirmationInfo> {

        override fun createFromParcel(parcel: Parcel): WhiteAccountSettingsConfirmationInfo? {
            return if (parcel.readInt() != 0) WhiteAccountSettingsConfirmationInfo() else null
        }

        override fun newArray(size: Int): Array<WhiteAccountSettingsConfirmationInfo?> =
            arrayOfNulls(size)
    }
}
