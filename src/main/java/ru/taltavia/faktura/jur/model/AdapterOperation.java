package ru.taltavia.faktura.jur.model;

import java.math.BigDecimal;

/**
 * An operation shown in the dated lists of operations (motions, payments, card motions).
 */
public interface AdapterOperation extends AdapterElementWithDate {

    BigDecimal getAmount();
}
