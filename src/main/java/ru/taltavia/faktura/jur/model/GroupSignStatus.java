/*
 * Three states of a group signing run: started, returned or empty.
 */
package ru.taltavia.faktura.jur.model;

public enum GroupSignStatus {
    STARTED, RETURNED, EMPTY
}
