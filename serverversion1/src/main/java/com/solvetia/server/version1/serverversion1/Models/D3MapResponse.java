/*
 * Holds two strings and a Location for JSON output; @JsonProperty on each private field lets
 * Jackson serialize them without getters.
 */
package com.solvetia.server.version1.serverversion1.Models;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonAutoDetect
public class D3MapResponse implements Serializable {
  @JsonProperty
  private String name;
  @JsonProperty
  private String nam;
  @JsonProperty
  private Location location;

  public D3MapResponse(String name, String nam, Location location) {
    this.name = name;
    this.nam = nam;
    this.location = location;
  }
}
