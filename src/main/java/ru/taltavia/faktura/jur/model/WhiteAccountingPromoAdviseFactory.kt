/*
 * Picks one advise from a client's tax and individuals payment percentages by grading each against
 * fixed limits into a SuccessValue, AttentionValue or CriticalValue mode. getAdvise rounds the
 * percentages with NumberUtils.round, then grades taxes with getDescendingMode (larger is better)
 * and individuals payments with getAscendingMode (larger is worse). When both percentages are
 * present, IndicatorSeekBarModeComparator decides which graded mode is shown. The title switches
 * between the ok and bad string of the chosen advise type depending on whether its mode is
 * SuccessValue.
 */
package ru.taltavia.faktura.jur.model

import ru.taltavia.faktura.jur.rostfinance.R
import ru.taltavia.faktura.jur.ui.view.AttentionValue
import ru.taltavia.faktura.jur.ui.view.CriticalValue
import ru.taltavia.faktura.jur.ui.view.IndicatorSeekBarMode
import ru.taltavia.faktura.jur.ui.view.IndicatorSeekBarModeComparator
import ru.taltavia.faktura.jur.ui.view.SuccessValue
import ru.taltavia.faktura.jur.utils.NumberUtils

class WhiteAccountingPromoAdviseFactory {

    /**
     * Returns null only when both percentages are null. A missing individuals percentage yields
     * the tax advise, and a missing tax percentage yields the individuals advise.
     */
    fun getAdvise(params: WhiteAccountingClientParams): WhiteAccountingPromoAdvise? {

        val badTaxesTitle = R.string.white_accounting_taxes_advise_bad
        val okIndividualsTitle = R.string.white_accounting_individuals_advise_ok

        return when {
            params.toIndividualsPaymentsPercent == null -> when {
                params.taxPaymentsPercent == null -> null
                else -> {
                    // Taxes are rounded with precision 1 and graded against limits 2.0 and 1.0.
                    // For example, 2.0 gives Success, 1.5 Attention and 0.8 Critical.
                    val taxesMode = getDescendingMode(value = NumberUtils.round(params.taxPaymentsPercent, 1),
                            upperLimit = 2.0,
                            lowerLimit = 1.0)
                    WhiteAccountingPromoAdvise(mode = taxesMode,
                            title = if (taxesMode is SuccessValue) R.string.white_accounting_taxes_advise_ok else badTaxesTitle,
                            adviseType = AdviseType.TAX)
                }
            }
            params.taxPaymentsPercent == null -> {
                // Individuals payments are rounded with precision 0 and graded against limits 10
                // and 20. For example, 8 gives Success, 15 Attention, and 20 or more Critical.
                val transferNatPErsonMode = getAscendingMode(value = NumberUtils.round(params.toIndividualsPaymentsPercent, 0),
                        lowerLimit = 10.0,
                        upperLimit = 20.0)
                WhiteAccountingPromoAdvise(mode = transferNatPErsonMode,
                        title = if (transferNatPErsonMode is SuccessValue) okIndividualsTitle else R.string.white_accounting_individuals_advise_bad,
                        adviseType = AdviseType.TRANSFER_NATURAL_PERSON)
            }
            else -> {
                val taxesMode = getDescendingMode(value = NumberUtils.round(params.taxPaymentsPercent, 1),
                        upperLimit = 2.0,
                        lowerLimit = 1.0)
                val transferNatPersonMode = getAscendingMode(
                        value = NumberUtils.round(params.toIndividualsPaymentsPercent, 0),
                        lowerLimit = 10.0,
                        upperLimit = 20.0)
                // The individuals advise wins only when the comparator returns a negative result.
                // A result of 0 or above, including ties, falls to the tax advise.
                when {
                    IndicatorSeekBarModeComparator().compare(transferNatPersonMode, taxesMode) < 0 -> WhiteAccountingPromoAdvise(mode = transferNatPersonMode,
                            title = if (transferNatPersonMode is SuccessValue) okIndividualsTitle else R.string.white_accounting_individuals_advise_bad,
                            adviseType = AdviseType.TRANSFER_NATURAL_PERSON)
                    else -> WhiteAccountingPromoAdvise(mode = taxesMode,
                            title = if (taxesMode is SuccessValue) R.string.white_accounting_taxes_advise_ok else badTaxesTitle,
                            adviseType = AdviseType.TAX)
                }
            }
        }
    }

    /**
     * Grades a value where larger is worse: at or above upperLimit is Critical, from lowerLimit up
     * to upperLimit is Attention, and below lowerLimit is Success. Each limit is inclusive, so
     * with limits 10 and 20 exactly 10 is already Attention, and 15 gives AttentionValue(15, 10,
     * 20).
     */
    fun getAscendingMode(value: Double, lowerLimit: Double, upperLimit: Double): IndicatorSeekBarMode = when {
        value >= upperLimit -> CriticalValue(value.toFloat(), upperLimit.toFloat())
        value >= lowerLimit -> AttentionValue(value.toFloat(), lowerLimit.toFloat(), upperLimit.toFloat())
        else -> SuccessValue(value.toFloat(), lowerLimit.toFloat())
    }

    /**
     * Mirrors getAscendingMode for values where larger is better. The parameters run upperLimit
     * then lowerLimit, and AttentionValue receives them in that order too, unlike the ascending
     * case. With limits 2 and 1, the value 1.0 gives AttentionValue(1.0, 2.0, 1.0). The checks
     * assume upperLimit lies above lowerLimit.
     */
    fun getDescendingMode(value: Double, upperLimit: Double, lowerLimit: Double): IndicatorSeekBarMode = when {
        value >= upperLimit -> SuccessValue(value.toFloat(), upperLimit.toFloat())
        value >= lowerLimit -> AttentionValue(value.toFloat(), upperLimit.toFloat(), lowerLimit.toFloat())
        else -> CriticalValue(value.toFloat(), lowerLimit.toFloat())
    }

    companion object
}
