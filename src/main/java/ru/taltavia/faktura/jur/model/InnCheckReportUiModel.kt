/*
 * Sealed base of the report UI models; every subclass passes in a nullable colorName.
 */
package ru.taltavia.faktura.jur.model

sealed class InnCheckReportUiModel(val colorName: String?)
