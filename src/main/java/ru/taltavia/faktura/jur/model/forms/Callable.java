package ru.taltavia.faktura.jur.model.forms;

/**
 * A callback that a transfer textbox runs for its spinner.
 */
public interface Callable {

    void methodToPass();
}
