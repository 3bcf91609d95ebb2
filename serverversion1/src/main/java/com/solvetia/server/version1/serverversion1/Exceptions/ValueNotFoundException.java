/*
 * Checked exception that pairs a numeric code with a message, which it stores itself instead of
 * passing to the superclass.
 */
package com.solvetia.server.version1.serverversion1.Exceptions;

public class ValueNotFoundException extends Exception {
  private String message;
  private int code;

  public ValueNotFoundException(int code, String exceptionMsg) {
    this.code = code;
    this.message = exceptionMsg;
  }

  /**
   * Returns the field set in the constructor, because the superclass never receives the message.
   */
  @Override
  public String getMessage() {
    return message;
  }

  public int getCode() {
    return code;
  }
}
