package ru.taltavia.faktura.jur.model;

/**
 * A filter with a from–to range (amounts or dates) that may also be one exact value; the range
 * rows of the filter screens read it through these.
 */
public abstract class RangeFilter {

    public abstract String getFromValue();

    public abstract String getToValue();

    public abstract boolean isExactValue();
}
