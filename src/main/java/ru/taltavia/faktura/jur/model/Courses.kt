/*
 * Pairs per-Bank lists of currency rates with cbRates, a string-keyed map of rates.
 */
package ru.taltavia.faktura.jur.model

data class Courses(
        val bankRates: Map<Bank, List<CurrencyRate>>,
        val cbRates: Map<String, CurrencyRate>
)
