/*
 * Holds subscription details (price, bank, start date, subscription state and accounts) and
 * converts them to and from a Parcel. The nullable price and account list each start with a 1/0
 * presence int, the Boolean is stored as an int, and the strings use writeString, which accepts
 * null. createFromParcel reads everything inline as constructor arguments and relies on Kotlin
 * evaluating arguments left to right to match the write order.
 */
package ru.taltavia.faktura.jur.model

import android.os.Parcel
import android.os.Parcelable

data class WhiteAccountingSubscriptionInfo(
        /** стоимость подписки на услугу */
        val price: Int?,
        /** наименование банка */
        val bankName: String,
        /** дата начала подписки */
        val startDate: String?,
        /** флаг подписан ли клиент уже на услугу */
        val isSubscribed: Boolean,
        /** список доступных счетов у пользователя */
        val availableAccounts: List<Account>?
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A price of 500 is written as 1 then 500, and a null price writes only 0, so the reader
        // takes the second int only after a non-zero flag.
        if (price != null) {
            parcel.writeInt(1)
            parcel.writeInt(price)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(bankName)
        parcel.writeString(startDate)
        parcel.writeInt(if (isSubscribed) 1 else 0)
        if (availableAccounts != null) {
            parcel.writeInt(1)
            parcel.writeInt(availableAccounts.size)
            for (account in availableAccounts) {
                parcel.writeParcelable(account, flags)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    class Creator : Parcelable.Creator<WhiteAccountingSubscriptionInfo> {
        override fun createFromParcel(parcel: Parcel): WhiteAccountingSubscriptionInfo {
            // The !! on bankName makes a null in the parcel throw, while startDate may come back
            // null.
            return WhiteAccountingSubscriptionInfo(if (parcel.readInt() != 0) parcel.readInt() else null, parcel.readString()!!, parcel.readString(), parcel.readInt() != 0, if (parcel.readInt() != 0) {
                val suize = parcel.readInt()
                run {
                    val accounts = ArrayList<Account>(suize)
                    // Repeats the read suize times, so a stored size of 0 gives an empty, non-null
                    // list.
                    for (i in suize downTo 1) {
                        accounts.add(parcel.readParcelable(WhiteAccountingSubscriptionInfo::class.java.classLoader)!!)
                    }
                    accounts
                }
            } else null)
        }

        override fun newArray(size: Int): Array<WhiteAccountingSubscriptionInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WhiteAccountingSubscriptionInfo> = Creator()
    }
}
