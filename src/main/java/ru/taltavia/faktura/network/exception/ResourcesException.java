/*
 * Exception whose message is a string resource ID, turned into text when a Context is given.
 */
package ru.taltavia.faktura.network.exception;

import android.content.Context;

/**
 * Resources exception that can be easily converted to text.
 */
public class ResourcesException extends Exception {

  /**
   * Stays 0 when built from a literal message.
   */
  public int message;

  public ResourcesException(int messageId) {
    super();
    this.message = messageId;
  }

  public ResourcesException(int messageId, Throwable cause) {
    super(cause);
    this.message = messageId;
  }

  public ResourcesException(String message) {
    super(message);
  }

  /**
   * ID 0 falls back to the plain Exception message; a non-zero ID with a null context gives null.
   */
  public String getMessage(Context context) {
    if (message == 0) {
      return super.getMessage();
    }
    return (context == null) ? null : context.getString(message);
  }
}
