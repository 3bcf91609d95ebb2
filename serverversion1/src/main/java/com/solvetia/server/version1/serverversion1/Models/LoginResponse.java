/*
 * Adds the email, auth token and clientID to the registration answer, so a login reply carries
 * status, message and errorCode through the inherited setters.
 */
package com.solvetia.server.version1.serverversion1.Models;

/**
 * Answer of a login or re-login; authToken is set only after a successful one.
 */
public class LoginResponse extends RegistrationResponse {
  private String email;
  private String authToken;
  private String clientID;

  /**
   * Leaves every field at its default, null or false.
   */
  public LoginResponse() {
  }

  /**
   * Sets the inherited status, message and errorCode, then the three login fields;
   * alreadyRegistered stays false.
   */
  public LoginResponse(boolean status, String email, String authToken, String clientID,
                       String message, String errorCode) {
    setStatus(status);
    setMessage(message);
    setErrorCode(errorCode);
    this.email = email;
    this.authToken = authToken;
    this.clientID = clientID;
  }

  public String getEmail() {
    return email;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public String getAuthToken() {
    return authToken;
  }

  public void setAuthToken(String authToken) {
    this.authToken = authToken;
  }

  public String getClientID() {
    return clientID;
  }

  public void setClientID(String clientID) {
    this.clientID = clientID;
  }
}
