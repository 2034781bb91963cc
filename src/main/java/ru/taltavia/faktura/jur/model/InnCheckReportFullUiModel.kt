/*
 * Widest variant: colorName plus Int hint, background, icon and textColor values.
 */
package ru.taltavia.faktura.jur.model

class InnCheckReportFullUiModel(
    colorName: String?,
    val hint: Int,
    val background: Int,
    val icon: Int,
    val textColor: Int
) : InnCheckReportUiModel(colorName)
