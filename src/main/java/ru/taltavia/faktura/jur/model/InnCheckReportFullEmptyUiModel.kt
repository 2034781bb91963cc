/*
 * Variant with Int hint, background and textColor values but no icon.
 */
package ru.taltavia.faktura.jur.model

class InnCheckReportFullEmptyUiModel(
    colorName: String?,
    val hint: Int,
    val background: Int,
    val textColor: Int
) : InnCheckReportUiModel(colorName)
