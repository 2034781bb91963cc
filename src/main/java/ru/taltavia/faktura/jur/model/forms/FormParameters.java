/*
 * Queries a built form answers: the fields to send and the search controls' new-item modes.
 */
package ru.taltavia.faktura.jur.model.forms;

import java.util.ArrayList;

public interface FormParameters {

    ArrayList<FieldToServer> getFields();

    boolean isNewContragentMode();

    boolean isNewContragentSelected();

    boolean isNewKbkMode();

    boolean isNewOktmoMode();

    String getSearchPayeeResultType();
}
