/*
 * Sealed base of the bar modes; value is the number that the thumb marks and the center caption
 * shows.
 */
package ru.taltavia.faktura.jur.ui.view

sealed class IndicatorSeekBarMode(val value: Float)
