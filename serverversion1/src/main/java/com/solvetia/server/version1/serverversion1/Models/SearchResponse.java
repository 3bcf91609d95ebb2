/*
 * Holds a search reply: a status flag, a message, a name, and a map from integer keys to product
 * detail strings.
 */
package com.solvetia.server.version1.serverversion1.Models;

import java.util.Map;

public class SearchResponse {

  private boolean status;
  private String message;
  private String name;
  private Map<Integer, String> prodDetails;

  public SearchResponse() {
  }

  /**
   * Keeps the caller's map reference itself, so later changes to that map show through
   * getProdDetails.
   */
  public SearchResponse(boolean status, String message, String name, Map<Integer, String> prodDetails) {
    this.status = status;
    this.message = message;
    this.name = name;
    this.prodDetails = prodDetails;
  }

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

  public Map<Integer, String> getProdDetails() {
    return prodDetails;
  }

  public void setProdDetails(Map<Integer, String> prodDetails) {
    this.prodDetails = prodDetails;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }
}
