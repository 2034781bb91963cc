/*
 * Network or server failure whose message is a string resource ID resolved by ResourcesException.
 */
package ru.taltavia.faktura.network.exception;

/**
 * Control network and server connection problem
 */
public final class ConnectionException extends ResourcesException {
  public ConnectionException(final int description) {
    super(description);
  }

  public ConnectionException(final int description, final Throwable ex) {
    super(description, ex);
  }

  /**
   * Only description is passed on; code is not stored.
   */
  public ConnectionException(final int description, final int code) {
    super(description);
  }
}
