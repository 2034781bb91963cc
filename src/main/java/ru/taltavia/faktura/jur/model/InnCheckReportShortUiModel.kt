/*
 * Short variant that adds only an Int icon to the inherited colorName.
 */
package ru.taltavia.faktura.jur.model

class InnCheckReportShortUiModel(colorName: String?, val icon: Int) : InnCheckReportUiModel(colorName)
