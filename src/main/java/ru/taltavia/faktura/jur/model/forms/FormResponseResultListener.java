package ru.taltavia.faktura.jur.model.forms;

/**
 * Marker type; Result names what a listener receives.
 */
public interface FormResponseResultListener<Result> {
}
