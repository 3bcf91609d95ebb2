/*
 * Carries a registration's outcome as status, message and errorCode, and LoginResponse extends it,
 * so both answers share these fields.
 */
package com.solvetia.server.version1.serverversion1.Models;

/**
 * Answer of a registration: alreadyRegistered tells an existing email from a failed insert.
 */
public class RegistrationResponse {
  /**
   * status and alreadyRegistered are false until they are set.
   */
  private boolean status;
  private String message;
  private String errorCode;
  private boolean alreadyRegistered;

  public boolean isStatus() {
    return status;
  }

  public void setStatus(boolean status) {
    this.status = status;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public String getErrorCode() {
    return errorCode;
  }

  public void setErrorCode(String errorCode) {
    this.errorCode = errorCode;
  }

  public boolean isAlreadyRegistered() {
    return alreadyRegistered;
  }

  public void setAlreadyRegistered(boolean alreadyRegistered) {
    this.alreadyRegistered = alreadyRegistered;
  }
}
