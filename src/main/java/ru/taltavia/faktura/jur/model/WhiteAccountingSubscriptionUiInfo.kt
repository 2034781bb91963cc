/*
 * Holds display-oriented subscription data (price, bank name, available accounts and account
 * restrictions) and serialises it to a Parcel for passing between Android components. Each
 * nullable field starts with a 1/0 presence int, and each of the two lists then stores its size
 * followed by every element through writeParcelable. Creator reads the fields back one by one in
 * exactly the write order, so adding or reordering a field means changing both methods together.
 */
package ru.taltavia.faktura.jur.model

import android.os.Parcel
import android.os.Parcelable

/**
 * информация о подписке для отображения
 *
 * @param price стоимость подписки на услугу
 * @param bankName наименование банка
 * @param availableAccounts список доступных счетов у пользователя
 * @param restrictions описание ограничений при работе со счетами
 * */
data class WhiteAccountingSubscriptionUiInfo(
        val price: Int?,
        val bankName: String,
        val availableAccounts: List<Account>?,
        val restrictions: List<AccountRestriction>?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A price of 300 becomes the ints 1, 300, and a null price becomes a single 0.
        if (price != null) {
            parcel.writeInt(1)
            parcel.writeInt(price)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(bankName)
        // Accounts come before restrictions, and the reader depends on this order because both
        // lists share the same flag, size and items shape and cannot be told apart in the stream.
        if (availableAccounts != null) {
            parcel.writeInt(1)
            parcel.writeInt(availableAccounts.size)
            for (account in availableAccounts) {
                parcel.writeParcelable(account, flags)
            }
        } else {
            parcel.writeInt(0)
        }
        if (restrictions != null) {
            parcel.writeInt(1)
            parcel.writeInt(restrictions.size)
            for (restriction in restrictions) {
                parcel.writeParcelable(restriction, flags)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    class Creator : Parcelable.Creator<WhiteAccountingSubscriptionUiInfo> {
        override fun createFromParcel(parcel: Parcel): WhiteAccountingSubscriptionUiInfo {
            val price: Int? = if (parcel.readInt() != 0) parcel.readInt() else null
            // The !! makes a null bank name in the parcel throw instead of producing an object
            // whose non-null field holds null.
            val bankName = parcel.readString()!!
            val availableAccounts = if (parcel.readInt() != 0) {
                val aasize = parcel.readInt()
                ArrayList<Account>(aasize).apply {
                    // Loops aasize times, resolving each element with this class's class loader;
                    // an element must not be null.
                    for (i in aasize downTo 1) {
                        add(parcel.readParcelable(WhiteAccountingSubscriptionUiInfo::class.java.classLoader)!!)
                    }
                }
            } else null
            // Two restrictions, for example, are read as flag 1, size 2, then two Parcelables,
            // while flag 0 gives null.
            val restrictions = if (parcel.readInt() != 0) {
                val rsize = parcel.readInt()
                ArrayList<AccountRestriction>(rsize).apply {
                    for (i in rsize downTo 1) {
                        add(parcel.readParcelable(WhiteAccountingSubscriptionUiInfo::class.java.classLoader)!!)
                    }
                }
            } else null

            return WhiteAccountingSubscriptionUiInfo(
                    price,
                    bankName,
                    availableAccounts,
                    restrictions,
            )
        }

        override fun newArray(size: Int): Array<WhiteAccountingSubscriptionUiInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WhiteAccountingSubscriptionUiInfo> = Creator()
    }
}
