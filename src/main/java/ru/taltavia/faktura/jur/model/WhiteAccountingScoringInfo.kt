/*
 * Pairs subscription info with an optional list of score rules and converts both to and from a
 * Parcel. writeToParcel and Creator.createFromParcel must handle the fields in the same order: the
 * nested info first, then a 1/0 presence flag, then the rule count and each rule.
 */
package ru.taltavia.faktura.jur.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Информация о подписке на белый учет и правила скоринга
 */
data class WhiteAccountingScoringInfo(
        val info: WhiteAccountingSubscriptionInfo,
        val rules: List<ScoreRule>?
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The nested info is written without a class header, so the reader must call its CREATOR
        // directly instead of readParcelable.
        info.writeToParcel(parcel, 0)
        if (rules != null) {
            // A null list writes only 0, while an empty list writes 1 then 0 and reads back as an
            // empty list, not null.
            parcel.writeInt(1)
            parcel.writeInt(rules.size)
            for (rule in rules) {
                parcel.writeParcelable(rule, flags)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    class Creator : Parcelable.Creator<WhiteAccountingScoringInfo> {
        override fun createFromParcel(parcel: Parcel): WhiteAccountingScoringInfo {
            val info = WhiteAccountingSubscriptionInfo.CREATOR.createFromParcel(parcel)
            val rules = if (parcel.readInt() != 0) {
                val rulesSize = parcel.readInt()
                val rules = ArrayList<ScoreRule>(rulesSize)
                // Counts down only to repeat the read rulesSize times; the !! throws if an entry
                // comes back null.
                for (i in rulesSize downTo 1) {
                    rules.add(parcel.readParcelable(WhiteAccountingScoringInfo::class.java.classLoader)!!)
                }
                rules
            } else null
            return WhiteAccountingScoringInfo(info, rules)
        }

        override fun newArray(size: Int): Array<WhiteAccountingScoringInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WhiteAccountingScoringInfo> = Creator()
    }
}
