package ru.taltavia.faktura.jur.model.forms;

/**
 * A form control that checks its own value before the form is sent.
 */
public interface Validate {

    boolean validate();

    boolean validateByBtn();
}
