/*
 * Holds display-ready subscription info together with optional score rules and serialises them to
 * a Parcel. Both sides keep a strict order: the nested UI info, a 1/0 presence flag for rules, the
 * count, then each rule as a Parcelable.
 */
package ru.taltavia.faktura.jur.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Информация о подписке для отображения и правила скоринга [rules]
 */
data class WhiteAccountingScoringUiInfo(
        val info: WhiteAccountingSubscriptionUiInfo,
        val rules: List<ScoreRule>?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Because the info is written inline with flags 0, createFromParcel must read it first
        // through the info's CREATOR.
        info.writeToParcel(parcel, 0)
        if (rules != null) {
            parcel.writeInt(1)
            parcel.writeInt(rules.size)
            for (rule in rules) {
                parcel.writeParcelable(rule, flags)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    class Creator : Parcelable.Creator<WhiteAccountingScoringUiInfo> {
        override fun createFromParcel(parcel: Parcel): WhiteAccountingScoringUiInfo {
            val info = WhiteAccountingSubscriptionUiInfo.CREATOR.createFromParcel(parcel)
            val rules: ArrayList<ScoreRule>?
            if (parcel.readInt() != 0) {
                val rulesSize = parcel.readInt()
                rules = ArrayList(rulesSize)
                for (i in rulesSize downTo 1) {
                    // Each rule's type is resolved with this class's class loader, and the !!
                    // fails on a null entry.
                    rules.add(parcel.readParcelable(WhiteAccountingScoringUiInfo::class.java.classLoader)!!)
                }
            } else {
                rules = null
            }
            return WhiteAccountingScoringUiInfo(info, rules)
        }

        override fun newArray(size: Int): Array<WhiteAccountingScoringUiInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WhiteAccountingScoringUiInfo> = Creator()
    }
}
