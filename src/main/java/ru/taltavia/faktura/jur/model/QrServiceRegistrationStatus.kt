/*
 * Carries two QR service identifiers and a connect link. It implements Parcelable by hand so the
 * value can be written to a Parcel and rebuilt.
 */
package ru.taltavia.faktura.jur.model

import android.os.Parcel
import android.os.Parcelable

data class QrServiceRegistrationStatus(
    private val fpsContractId: String,
    private val fpdOrganizationId: String,
    val fpsQrCashierAppConnectLink: String,
) : Parcelable {


    override fun describeContents(): Int = 0


    /**
     * The write order must match the order createFromParcel reads back. Reordering either side
     * silently swaps the fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fpsContractId)
        parcel.writeString(fpdOrganizationId)
        parcel.writeString(fpsQrCashierAppConnectLink)
    }

    companion object CREATOR : Parcelable.Creator<QrServiceRegistrationStatus> {
        override fun createFromParcel(parcel: Parcel): QrServiceRegistrationStatus {
            return QrServiceRegistrationStatus(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<QrServiceRegistrationStatus?> {
            return arrayOfNulls(size)
        }
    }

}
