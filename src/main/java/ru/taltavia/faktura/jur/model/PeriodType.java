/*
 * Lists ten period kinds: five prefixed C_ and five plain, each from day to year.
 */
package ru.taltavia.faktura.jur.model;

public enum PeriodType {
    C_DAY, C_WEEK, C_MONTH, C_QUARTER, C_YEAR,

    DAY, WEEK, MONTH, QUARTER, YEAR
}
