/*
 * Advice kinds, each tied to an array resource id in features, parcelled by constant name.
 */
package ru.taltavia.faktura.jur.model

import android.os.Parcel
import android.os.Parcelable

import ru.taltavia.faktura.jur.rostfinance.R

enum class AdviseType(val features: Int) : Parcelable {
    TAX(R.array.white_accounting_paid_version_taxes),
    TRANSFER_NATURAL_PERSON(R.array.white_accounting_paid_version_natural_person);

    override fun describeContents(): Int = 0

    /**
     * Only the name is written, so features comes back from the enum constant itself.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<AdviseType> {
        override fun createFromParcel(parcel: Parcel): AdviseType {
            // valueOf throws if the string names no constant, and the null assertion throws on a
            // null string.
            return valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<AdviseType?> {
            return arrayOfNulls(size)
        }
    }
}
