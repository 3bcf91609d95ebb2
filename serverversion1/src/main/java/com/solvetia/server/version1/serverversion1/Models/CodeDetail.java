package com.solvetia.server.version1.serverversion1.Models;

import java.util.List;

/**
 * One scanned code of an order with the places it was scanned from.
 */
public class CodeDetail {
  private String code;
  private List<Place> places;

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public List<Place> getPlaces() {
    return places;
  }

  public void setPlaces(List<Place> places) {
    this.places = places;
  }

  @Override
  public String toString() {
    return "CodeDetail{" +
        "code='" + code + '\'' +
        ", places=" + places +
        '}';
  }
}
