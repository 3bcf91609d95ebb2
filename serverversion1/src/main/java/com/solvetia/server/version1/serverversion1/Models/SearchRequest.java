package com.solvetia.server.version1.serverversion1.Models;

/**
 * A scan sent by the phone app: the encrypted code as id, where and from which device it was
 * scanned, and the clientID of an inventory scan.
 */
public class SearchRequest {
  private String id;
  private String latitude;
  private String longitude;
  private String deviceID;
  private String clientID;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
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

  public String getDeviceID() {
    return deviceID;
  }

  public void setDeviceID(String deviceID) {
    this.deviceID = deviceID;
  }

  public String getClientID() {
    return clientID;
  }

  public void setClientID(String clientID) {
    this.clientID = clientID;
  }

  @Override
  public String toString() {
    return "SearchRequest{" +
        "id='" + id + '\'' +
        ", latitude='" + latitude + '\'' +
        ", longitude='" + longitude + '\'' +
        ", deviceID='" + deviceID + '\'' +
        ", clientID='" + clientID + '\'' +
        '}';
  }
}
