/*
 * Account list filters for a combobox; each constant holds the letters filterProducts checks for.
 */
package ru.taltavia.faktura.jur.model.forms;

public enum AccountComboboxType {
    RUB_ACCOUNTS("r"),
    OWN_ACCOUNTS("o"),
    ALL("");

    private String filter;

    AccountComboboxType(String filter) {
        this.filter = filter;
    }

    public String getFilter() {
        return filter;
    }
}
