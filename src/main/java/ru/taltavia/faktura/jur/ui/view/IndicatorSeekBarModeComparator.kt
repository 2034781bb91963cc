package ru.taltavia.faktura.jur.ui.view

import java.util.Comparator

/**
 * Сравнение режимов ползунка-индикатора:
 * сначала null, затем [CriticalValue], [AttentionValue] и [SuccessValue].
 * Режимы одного типа сравниваются по значению.
 *
 * @see IndicatorSeekBarMode
 * @see AttentionValue
 * @see SuccessValue
 * @see CriticalValue
 */
class IndicatorSeekBarModeComparator : Comparator<IndicatorSeekBarMode> {

    /**
     * Order is null first, then Critical, Attention, Success. Same-type values compare by their
     * numeric value.
     */
    override fun compare(first: IndicatorSeekBarMode?, second: IndicatorSeekBarMode?): Int {
        return when (first) {
            is CriticalValue -> {
                when (second) {
                    is AttentionValue -> -1
                    is CriticalValue -> first.value.compareTo(second.value)
                    is SuccessValue -> -1
                    null -> 1
                }
            }
            is AttentionValue -> {
                when (second) {
                    is AttentionValue -> first.value.compareTo(second.value)
                    is CriticalValue -> 1
                    is SuccessValue -> -1
                    null -> 1
                }
            }
            is SuccessValue -> {
                when (second) {
                    is AttentionValue -> 1
                    is CriticalValue -> 1
                    is SuccessValue -> first.value.compareTo(second.value)
                    null -> 1
                }
            }
            null -> {
                when (second) {
                    is AttentionValue, is CriticalValue, is SuccessValue -> -1
                    null -> 0
                }
            }
        }
    }

}
