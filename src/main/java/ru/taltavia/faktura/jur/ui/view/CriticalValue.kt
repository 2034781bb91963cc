/*
 * Critical mode: the current value plus the attention border, drawn as the bar's single left tick.
 */
package ru.taltavia.faktura.jur.ui.view

class CriticalValue(value: Float, val attentionBorder: Float) : IndicatorSeekBarMode(value)
