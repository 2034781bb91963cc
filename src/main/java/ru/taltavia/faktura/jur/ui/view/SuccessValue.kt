/*
 * Success mode: the current value plus the attention border, drawn as the bar's single right tick.
 */
package ru.taltavia.faktura.jur.ui.view

class SuccessValue(value: Float, val attentionBorder: Float) : IndicatorSeekBarMode(value)
