/*
 * Pairs an optional IndicatorSeekBarMode with a string resource id for the title and an
 * AdviseType, and WhiteAccountingPromoAdviseFactory builds these from client params. Unlike the
 * other models here it is not Parcelable; its equals, toString and hashCode cover all three
 * properties.
 */
package ru.taltavia.faktura.jur.model

import androidx.annotation.StringRes
import ru.taltavia.faktura.jur.ui.view.IndicatorSeekBarMode

data class WhiteAccountingPromoAdvise(
        val mode: IndicatorSeekBarMode?,
        @StringRes val title: Int,
        val adviseType: AdviseType
) {
    override fun toString(): String {
        return StringBuilder()
                .append("WhiteAccountingPromoAdvise(")
                .append("mode=")
                .append(mode)
                .append(", title=")
                .append(title)
                .append(", adviseType=")
                .append(adviseType)
                .append(")")
                .toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WhiteAccountingPromoAdvise) return false

        if (mode != other.mode) return false
        if (title != other.title) return false
        if (adviseType != other.adviseType) return false

        return true
    }

    override fun hashCode(): Int {
        var result = mode?.hashCode() ?: 0
        // title is an Int resource id, so it is added into the hash directly rather than through
        // hashCode.
        result = 31 * result + title
        result = 31 * result + adviseType.hashCode()
        return result
    }
}
