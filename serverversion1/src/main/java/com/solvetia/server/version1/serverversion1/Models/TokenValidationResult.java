package com.solvetia.server.version1.serverversion1.Models;

/**
 * present is true only for a known token younger than its expiry; email is the token's owner.
 */
public class TokenValidationResult {
  private boolean present;
  private String email;

  public boolean isPresent() {
    return present;
  }

  public void setPresent(boolean present) {
    this.present = present;
  }

  public String getEmail() {
    return email;
  }

  public void setEmail(String email) {
    this.email = email;
  }
}
