/*
 * Plain holder of nine string fields: code, ownerCoords and listOfCoords, ownerEmail and
 * listOfEmails, ownerDeviceID, and the scanCount, validScans and fakeScans values. Every value,
 * the counts included, is kept as text, so no parsing or range checks happen here.
 */
package com.solvetia.server.version1.serverversion1.Models;

public class SearchCodeDetail {
  private String code;
  private String ownerCoords;
  private String listOfCoords;
  private String ownerEmail;
  private String listOfEmails;
  private String ownerDeviceID;
  /**
   * Kept as a String like validScans and fakeScans, so a caller must parse these before comparing
   * or adding them.
   */
  private String scanCount;
  private String validScans;
  private String fakeScans;

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public String getOwnerCoords() {
    return ownerCoords;
  }

  public void setOwnerCoords(String ownerCoords) {
    this.ownerCoords = ownerCoords;
  }

  public String getListOfCoords() {
    return listOfCoords;
  }

  public void setListOfCoords(String listOfCoords) {
    this.listOfCoords = listOfCoords;
  }

  public String getOwnerEmail() {
    return ownerEmail;
  }

  public void setOwnerEmail(String ownerEmail) {
    this.ownerEmail = ownerEmail;
  }

  public String getListOfEmails() {
    return listOfEmails;
  }

  public void setListOfEmails(String listOfEmails) {
    this.listOfEmails = listOfEmails;
  }

  public String getOwnerDeviceID() {
    return ownerDeviceID;
  }

  public void setOwnerDeviceID(String ownerDeviceID) {
    this.ownerDeviceID = ownerDeviceID;
  }

  public String getScanCount() {
    return scanCount;
  }

  public void setScanCount(String scanCount) {
    this.scanCount = scanCount;
  }

  public String getValidScans() {
    return validScans;
  }

  public void setValidScans(String validScans) {
    this.validScans = validScans;
  }

  public String getFakeScans() {
    return fakeScans;
  }

  public void setFakeScans(String fakeScans) {
    this.fakeScans = fakeScans;
  }

  /**
   * Quotes every field, so an unset one prints as the word null inside quotes, for example
   * code='null'.
   */
  @Override
  public String toString() {
    return "SearchCodeDetail{" +
        "code='" + code + '\'' +
        ", ownerCoords='" + ownerCoords + '\'' +
        ", listOfCoords='" + listOfCoords + '\'' +
        ", ownerEmail='" + ownerEmail + '\'' +
        ", listOfEmails='" + listOfEmails + '\'' +
        ", ownerDeviceID='" + ownerDeviceID + '\'' +
        ", scanCount='" + scanCount + '\'' +
        ", validScans='" + validScans + '\'' +
        ", fakeScans='" + fakeScans + '\'' +
        '}';
  }
}
