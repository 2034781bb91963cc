/*
 * Holds a client's accounting figures (percentages, NDS values, turnovers and a total) as nullable
 * fields and moves them through Android Parcels. writeToParcel and CREATOR.createFromParcel must
 * handle the fields in the same order. Each Double goes as an int presence flag followed by the
 * value only when present, each BigDecimal as a Serializable, and each String directly. equals and
 * hashCode cover all thirteen fields, so a new constructor field needs adding to all five
 * hand-written methods. WhiteAccountingPromoAdviseFactory reads the tax and individuals
 * percentages from this object to pick an advise.
 */
package ru.taltavia.faktura.jur.model

import android.os.Parcel
import android.os.Parcelable
import java.math.BigDecimal

/**
 * Client parameters for white accounting
 */
data class WhiteAccountingClientParams(
        val cardsCashPercent: Double?,
        val housekeepingCostsPaymentsPercent: Double?,
        val incomingNds: Double?,
        val incomingTurnover: BigDecimal?,
        val inn: String?,
        val name: String?,
        val outgoingNds: Double?,
        val outgoingTurnover: BigDecimal?,
        val salaryPaymentsPercent: Double?,
        val taxPaymentsPercent: Double?,
        val toIndividualsPaymentsPercent: Double?,
        val toSoleProprietors: Double?,
        val total: BigDecimal?
) : Parcelable {

    /**
     * Returns 0 because no field is a file descriptor, so there are no special contents to flag.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes fields in declaration order, and createFromParcel reads them back positionally in
     * that same order. Inserting or reordering a write without the matching read shifts every
     * later field and misreads the parcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A primitive double can't carry null, so a flag int goes first. 0 means absent and
        // nothing follows; 1 means a double follows. For example, cardsCashPercent = 12.5 writes 1
        // then 12.5, while null writes only 0.
        dest.writeInt(if (cardsCashPercent == null) 0 else 1)
        if (cardsCashPercent != null) {
            dest.writeDouble(cardsCashPercent)
        }
        dest.writeInt(if (housekeepingCostsPaymentsPercent == null) 0 else 1)
        if (housekeepingCostsPaymentsPercent != null) {
            dest.writeDouble(housekeepingCostsPaymentsPercent)
        }
        dest.writeInt(if (incomingNds == null) 0 else 1)
        if (incomingNds != null) {
            dest.writeDouble(incomingNds)
        }
        // BigDecimal has no Parcel primitive, so it is written as a Serializable.
        // writeSerializable also records null, so no separate flag is needed.
        dest.writeSerializable(incomingTurnover)
        // writeString accepts null and readString gives it back, so the nullable inn and name need
        // no flag.
        dest.writeString(inn)
        dest.writeString(name)
        dest.writeInt(if (outgoingNds == null) 0 else 1)
        if (outgoingNds != null) {
            dest.writeDouble(outgoingNds)
        }
        dest.writeSerializable(outgoingTurnover)
        dest.writeInt(if (salaryPaymentsPercent == null) 0 else 1)
        if (salaryPaymentsPercent != null) {
            dest.writeDouble(salaryPaymentsPercent)
        }
        dest.writeInt(if (taxPaymentsPercent == null) 0 else 1)
        if (taxPaymentsPercent != null) {
            dest.writeDouble(taxPaymentsPercent)
        }
        dest.writeInt(if (toIndividualsPaymentsPercent == null) 0 else 1)
        if (toIndividualsPaymentsPercent != null) {
            dest.writeDouble(toIndividualsPaymentsPercent)
        }
        dest.writeInt(if (toSoleProprietors == null) 0 else 1)
        if (toSoleProprietors != null) {
            dest.writeDouble(toSoleProprietors)
        }
        dest.writeSerializable(total)
    }

    override fun toString(): String {
        return StringBuilder()
                .append("WhiteAccountingClientParams(")
                .append("cardsCashPercent=")
                .append(cardsCashPercent)
                .append(", housekeepingCostsPaymentsPercent=")
                .append(housekeepingCostsPaymentsPercent)
                .append(", incomingNds=")
                .append(incomingNds)
                .append(", incomingTurnover=")
                .append(incomingTurnover)
                .append(", inn=")
                .append(inn)
                .append(", name=")
                .append(name)
                .append(", outgoingNds=")
                .append(outgoingNds)
                .append(", outgoingTurnover=")
                .append(outgoingTurnover)
                .append(", salaryPaymentsPercent=")
                .append(salaryPaymentsPercent)
                .append(", taxPaymentsPercent=")
                .append(taxPaymentsPercent)
                .append(", toIndividualsPaymentsPercent=")
                .append(toIndividualsPaymentsPercent)
                .append(", toSoleProprietors=")
                .append(toSoleProprietors)
                .append(", total=")
                .append(total)
                .append(")")
                .toString()
    }

    /**
     * Each == on a boxed field calls its equals. BigDecimal.equals counts scale, so turnovers 1.0
     * and 1.00 make the objects unequal, and Double.equals treats NaN as equal to NaN.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WhiteAccountingClientParams) return false

        if (cardsCashPercent != other.cardsCashPercent) return false
        if (housekeepingCostsPaymentsPercent != other.housekeepingCostsPaymentsPercent) return false
        if (incomingNds != other.incomingNds) return false
        if (incomingTurnover != other.incomingTurnover) return false
        if (inn != other.inn) return false
        if (name != other.name) return false
        if (outgoingNds != other.outgoingNds) return false
        if (outgoingTurnover != other.outgoingTurnover) return false
        if (salaryPaymentsPercent != other.salaryPaymentsPercent) return false
        if (taxPaymentsPercent != other.taxPaymentsPercent) return false
        if (toIndividualsPaymentsPercent != other.toIndividualsPaymentsPercent) return false
        if (toSoleProprietors != other.toSoleProprietors) return false
        if (total != other.total) return false

        return true
    }

    /**
     * Folds the field hashes with the multiplier 31 in the same order that equals checks them,
     * using 0 for null. An object with every field null therefore hashes to 0. Equal objects hash
     * alike because each term comes from the same field's own hashCode.
     */
    override fun hashCode(): Int {
        var result = cardsCashPercent?.hashCode() ?: 0
        result = 31 * result + (housekeepingCostsPaymentsPercent?.hashCode() ?: 0)
        result = 31 * result + (incomingNds?.hashCode() ?: 0)
        result = 31 * result + (incomingTurnover?.hashCode() ?: 0)
        result = 31 * result + (inn?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (outgoingNds?.hashCode() ?: 0)
        result = 31 * result + (outgoingTurnover?.hashCode() ?: 0)
        result = 31 * result + (salaryPaymentsPercent?.hashCode() ?: 0)
        result = 31 * result + (taxPaymentsPercent?.hashCode() ?: 0)
        result = 31 * result + (toIndividualsPaymentsPercent?.hashCode() ?: 0)
        result = 31 * result + (toSoleProprietors?.hashCode() ?: 0)
        result = 31 * result + (total?.hashCode() ?: 0)
        return result
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WhiteAccountingClientParams> =
                object : Parcelable.Creator<WhiteAccountingClientParams> {
                    override fun createFromParcel(source: Parcel): WhiteAccountingClientParams {
                        // Reads the flag first. A 0 yields null and consumes no double; any other
                        // value reads the double the writer placed after its 1.
                        val cardsCashPercent = if (source.readInt() == 0) null else source.readDouble()
                        val housekeepingCostsPaymentsPercent = if (source.readInt() == 0) null else source.readDouble()
                        val incomingNds = if (source.readInt() == 0) null else source.readDouble()
                        // The cast keeps null as null. A non-BigDecimal object here means the
                        // reads have drifted out of step with writeToParcel, and the cast throws
                        // ClassCastException.
                        val incomingTurnover = source.readSerializable() as BigDecimal?
                        val inn = source.readString()
                        val name = source.readString()
                        val outgoingNds = if (source.readInt() == 0) null else source.readDouble()
                        val outgoingTurnover = source.readSerializable() as BigDecimal?
                        val salaryPaymentsPercent = if (source.readInt() == 0) null else source.readDouble()
                        val taxPaymentsPercent = if (source.readInt() == 0) null else source.readDouble()
                        val toIndividualsPaymentsPercent = if (source.readInt() == 0) null else source.readDouble()
                        val toSoleProprietors = if (source.readInt() == 0) null else source.readDouble()
                        val total = source.readSerializable() as BigDecimal?
                        return WhiteAccountingClientParams(cardsCashPercent,
                                housekeepingCostsPaymentsPercent,
                                incomingNds,
                                incomingTurnover,
                                inn,
                                name,
                                outgoingNds,
                                outgoingTurnover,
                                salaryPaymentsPercent,
                                taxPaymentsPercent,
                                toIndividualsPaymentsPercent,
                                toSoleProprietors,
                                total)
                    }

                    // Returns a null-filled array of the requested size for parcelled arrays of
                    // this type.
                    override fun newArray(size: Int): Array<WhiteAccountingClientParams?> {
                        return arrayOfNulls(size)
                    }
                }
    }
}
