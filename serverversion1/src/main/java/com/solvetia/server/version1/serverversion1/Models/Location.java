/*
 * An immutable pair of latitude and longitude as doubles, set once by the constructor and never
 * changed.
 */
package com.solvetia.server.version1.serverversion1.Models;

public class Location {
  private double latitude;
  private double longitude;

  public Location(double latitude, double longitude) {
    this.latitude = latitude;
    this.longitude = longitude;
  }

  public double getLatitude() {
    return latitude;
  }

  public double getLongitude() {
    return longitude;
  }
}
