/*
 * Holds a fake report's fields as plain strings, each with a getter and setter. The report test
 * sends id, deviceID, productName, shopName, latitude, longitude and email but leaves out landmark
 * and comments, so those two stay null.
 */
package com.solvetia.server.version1.serverversion1.Models;

/**
 * A report of a suspected fake: the scanned code as id, where it was bought and by whom.
 */
public class ReportSearch {
  private String id;
  private String deviceID;
  private String productName;
  private String shopName;
  private String landmark;
  private String comments;
  /**
   * Coordinates are kept as text, so a value such as "19.0760" passes through unparsed and nothing
   * here checks that it is a number.
   */
  private String latitude;
  private String longitude;
  /**
   * The email as sent in the body; the report test expects the stored row to hold the logged-in
   * user's email instead, so this value is not necessarily the one saved.
   */
  private String email;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getDeviceID() {
    return deviceID;
  }

  public void setDeviceID(String deviceID) {
    this.deviceID = deviceID;
  }

  public String getProductName() {
    return productName;
  }

  public void setProductName(String productName) {
    this.productName = productName;
  }

  public String getShopName() {
    return shopName;
  }

  public void setShopName(String shopName) {
    this.shopName = shopName;
  }

  public String getLandmark() {
    return landmark;
  }

  public void setLandmark(String landmark) {
    this.landmark = landmark;
  }

  public String getComments() {
    return comments;
  }

  public void setComments(String comments) {
    this.comments = comments;
  }

  public String getLatitude() {
    return latitude;
  }

  public void setLatitude(String latitude) {
    this.latitude = latitude;
  }

  public String getLongitude() {
    return longitude;
  }

  public void setLongitude(String longitude) {
    this.longitude = longitude;
  }

  public String getEmail() {
    return email;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  /**
   * Prints every field, null ones as "null", including the reporter's email and position.
   */
  @Override
  public String toString() {
    return "ReportSearch{" +
        "id='" + id + '\'' +
        ", deviceID='" + deviceID + '\'' +
        ", productName='" + productName + '\'' +
        ", shopName='" + shopName + '\'' +
        ", landmark='" + landmark + '\'' +
        ", comments='" + comments + '\'' +
        ", latitude='" + latitude + '\'' +
        ", longitude='" + longitude + '\'' +
        ", email='" + email + '\'' +
        '}';
  }
}
