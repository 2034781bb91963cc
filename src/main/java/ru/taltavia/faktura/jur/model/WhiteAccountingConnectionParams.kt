/*
 * Bundles a bic, an optional commission account id, inn, name and regNumber with an app version
 * and a request id, and moves them through Android Parcels. When the caller omits them, appver
 * defaults to CoreApp.versionName and reqId to ApiService.randomReqId(). createFromParcel passes
 * every argument explicitly, so an unparcelled copy keeps the sender's values instead of producing
 * new ones. Only commissionAccountId is nullable, and it alone carries a presence flag in the
 * parcel.
 */
package ru.taltavia.faktura.jur.model

import android.os.Parcel
import android.os.Parcelable
import ru.taltavia.faktura.jur.api.ApiService
import ru.taltavia.faktura.utils.CoreApp

data class WhiteAccountingConnectionParams(
        val appver: String = CoreApp.versionName,
        val bic: String,
        val commissionAccountId: Long?,
        val inn: String,
        val name: String,
        val regNumber: String,
        val reqId: String = ApiService.randomReqId()
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the seven fields in constructor order, which createFromParcel relies on because it
     * reads them positionally.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(appver)
        dest.writeString(bic)
        // Flag 0 means no id follows, and 1 means a long follows. For example, commissionAccountId
        // = 42 writes 1 then 42.
        dest.writeInt(if (commissionAccountId == null) 0 else 1)
        if (commissionAccountId != null) {
            dest.writeLong(commissionAccountId)
        }
        dest.writeString(inn)
        dest.writeString(name)
        dest.writeString(regNumber)
        dest.writeString(reqId)
    }

    override fun toString(): String {
        return StringBuilder()
                .append("WhiteAccountingConnectionParams(")
                .append("appver=")
                .append(appver)
                .append(", bic=")
                .append(bic)
                .append(", commissionAccountId=")
                .append(commissionAccountId)
                .append(", inn=")
                .append(inn)
                .append(", name=")
                .append(name)
                .append(", regNumber=")
                .append(regNumber)
                .append(", reqId=")
                .append(reqId)
                .append(")")
                .toString()
    }

    /**
     * Also compares appver and reqId, so two instances with the same bank details but different
     * request ids are unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WhiteAccountingConnectionParams) return false

        if (appver != other.appver) return false
        if (bic != other.bic) return false
        if (commissionAccountId != other.commissionAccountId) return false
        if (inn != other.inn) return false
        if (name != other.name) return false
        if (regNumber != other.regNumber) return false
        if (reqId != other.reqId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = appver.hashCode()
        result = 31 * result + bic.hashCode()
        result = 31 * result + (commissionAccountId?.hashCode() ?: 0)
        result = 31 * result + inn.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + regNumber.hashCode()
        result = 31 * result + reqId.hashCode()
        return result
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WhiteAccountingConnectionParams> =
                object : Parcelable.Creator<WhiteAccountingConnectionParams> {
                    override fun createFromParcel(source: Parcel): WhiteAccountingConnectionParams {
                        // Arguments are positional and match the write order. Each non-null
                        // assertion throws NullPointerException if its string slot reads back
                        // null, which writeToParcel never writes for these non-null fields.
                        return WhiteAccountingConnectionParams(
                                source.readString()!!,
                                source.readString()!!,
                                if (source.readInt() == 0) {
                                    null
                                } else {
                                    // Read only when the flag was non-zero, mirroring the
                                    // conditional writeLong.
                                    source.readLong()
                                },
                                source.readString()!!,
                                source.readString()!!,
                                source.readString()!!,
                                source.readString()!!)
                    }

                    override fun newArray(size: Int): Array<WhiteAccountingConnectionParams?> {
                        return arrayOfNulls(size)
                    }
                }
    }
}
