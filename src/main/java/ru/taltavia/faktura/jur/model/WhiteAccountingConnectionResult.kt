/*
 * Holds a success flag, a message and an errorMessage and moves them through Android Parcels.
 * errorMessage is private, so outside code can't read it, yet it still travels in the parcel and
 * takes part in toString, equals and hashCode. Both strings are non-null, which createFromParcel
 * enforces on the way back in.
 */
package ru.taltavia.faktura.jur.model

import android.os.Parcel
import android.os.Parcelable

data class WhiteAccountingConnectionResult(
        private val errorMessage: String,
        val message: String,
        val success: Boolean
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The boolean is written as int 1 or 0, and createFromParcel turns any non-zero value back
     * into true.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(errorMessage)
        dest.writeString(message)
        dest.writeInt(if (success) 1 else 0)
    }

    override fun toString(): String {
        return StringBuilder()
                .append("WhiteAccountingConnectionResult(")
                .append("errorMessage=")
                .append(errorMessage)
                .append(", message=")
                .append(message)
                .append(", success=")
                .append(success)
                .append(")")
                .toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WhiteAccountingConnectionResult) return false

        if (errorMessage != other.errorMessage) return false
        if (message != other.message) return false
        if (success != other.success) return false

        return true
    }

    override fun hashCode(): Int {
        var result = errorMessage.hashCode()
        result = 31 * result + message.hashCode()
        // Adds 1 for true and 0 for false, so two results that differ only in success end with
        // hashes one apart.
        result = 31 * result + (if (success) 1 else 0)
        return result
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WhiteAccountingConnectionResult> =
                object : Parcelable.Creator<WhiteAccountingConnectionResult> {
                    // Reads in write order. The assertions on both strings throw if a null string
                    // comes back, which a parcel written by writeToParcel never holds.
                    override fun createFromParcel(source: Parcel): WhiteAccountingConnectionResult {
                        return WhiteAccountingConnectionResult(
                                source.readString()!!,
                                source.readString()!!,
                                source.readInt() != 0)
                    }

                    override fun newArray(size: Int): Array<WhiteAccountingConnectionResult?> {
                        return arrayOfNulls(size)
                    }
                }
    }
}
