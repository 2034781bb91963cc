/*
 * Report model variant that carries only the inherited nullable colorName.
 */
package ru.taltavia.faktura.jur.model

class InnCheckReportEmptyUiModel(colorName: String?) : InnCheckReportUiModel(colorName)
