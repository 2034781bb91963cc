package ru.taltavia.faktura.jur.datamanager;

/**
 * Thrown when an organisation has no account that payments can be made from.
 */
public class NoPayAccountsException extends Exception {

    public NoPayAccountsException(String message) {
        super(message);
    }
}
