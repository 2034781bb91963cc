/*
 * Error carrying a numeric code and message; details is not set here and stays null unless
 * assigned.
 */
package ru.taltavia.faktura.network.exception;

import android.os.Bundle;

/**
 * Generic error with parameters.
 */
public class CustomRequestException extends Exception {

  public int errorCode;
  public Bundle details;

  public CustomRequestException(int errorCode, String errorMessage) {
    super(errorMessage);
    this.errorCode = errorCode;
  }
}
