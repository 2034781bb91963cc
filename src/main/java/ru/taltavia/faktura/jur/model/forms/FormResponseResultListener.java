package ru.taltavia.faktura.jur.model.forms;

/**
 * A form control that takes a result the form received for it; Result names what it receives.
 */
public interface FormResponseResultListener<Result> {

    /**
     * @param requestKey the value the result was asked for (the INN for an INN check)
     * @return true when the control took the result
     */
    boolean setResult(Result result, String requestKey);
}
