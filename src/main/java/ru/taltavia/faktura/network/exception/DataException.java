/*
 * Business-logic failure whose message is either a string resource ID or literal text, as resolved
 * by ResourcesException.getMessage(Context).
 */
package ru.taltavia.faktura.network.exception;

/**
 * Business logic error
 */
public final class DataException extends ResourcesException {
  public DataException(final int description) {
    super(description);
  }

  public DataException(final String description) {
    super(description);
  }

  public DataException(final int description, final Throwable ex) {
    super(description, ex);
  }
}
