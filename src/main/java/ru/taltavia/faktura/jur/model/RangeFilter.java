package ru.taltavia.faktura.jur.model;

/**
 * A list filter with a value bound that is either exact or a from/to range, as edited by
 * FilterRangeAdapter and shown by FilterWithRangeHolder.
 */
public interface RangeFilter {

	String getFromValue();

	String getToValue();

	boolean isExactValue();
}
