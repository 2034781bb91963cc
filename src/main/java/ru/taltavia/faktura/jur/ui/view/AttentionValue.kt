/*
 * Attention mode: the current value plus the success and critical borders, which are drawn as its
 * two ticks.
 */
package ru.taltavia.faktura.jur.ui.view

class AttentionValue(value: Float, val successBorder: Float, val criticalBorder: Float) :
    IndicatorSeekBarMode(value)
