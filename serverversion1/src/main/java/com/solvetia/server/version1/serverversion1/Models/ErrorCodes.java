/*
 * Seven error codes, E000 and E101 to E106, with no attached data.
 */
package com.solvetia.server.version1.serverversion1.Models;

public enum ErrorCodes {
  E000,

  E101,

  E102,

  E103,

  E104,

  E105,

  E106

}
