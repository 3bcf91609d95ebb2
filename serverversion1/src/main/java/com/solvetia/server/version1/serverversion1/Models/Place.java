/*
 * A named map point with a fake flag; its href is a maps place link built from the location's
 * latitude and longitude.
 */
package com.solvetia.server.version1.serverversion1.Models;

public class Place {
  private Location location;
  private String href;
  private String name;
  private boolean fake;

  public Place() {
  }

  public Place(Location location, String name, boolean fake) {
    this.location = location;
    // The link ends with the latitude, then N, then the longitude, then E; a null location throws
    // a NullPointerException here.
    this.href = "https://www.google.com/maps/place/" + location.getLatitude() + "N"
        + location.getLongitude() + "E";
    this.name = name;
    this.fake = fake;
  }

  public Location getLocation() {
    return location;
  }

  /**
   * Rebuilds href from the new location before storing it, so the two stay in step.
   */
  public void setLocation(Location location) {
    this.href = "https://www.google.com/maps/place/" + location.getLatitude() + "N"
        + location.getLongitude() + "E";
    this.location = location;
  }

  public String getHref() {
    return href;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * Overwrites the derived link; a later setLocation replaces it again.
   */
  public void setHref(String href) {
    this.href = href;
  }

  public boolean isFake() {
    return fake;
  }

  public void setFake(boolean fake) {
    this.fake = fake;
  }
}
