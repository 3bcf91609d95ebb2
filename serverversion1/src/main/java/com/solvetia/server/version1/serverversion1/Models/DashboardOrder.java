/*
 * Extends CodePojo with valid and fake scan counts for one order. The copying constructor passes
 * twelve CodePojo values to the superclass constructor, and the two counts stay zero until their
 * setters run.
 */
package com.solvetia.server.version1.serverversion1.Models;

import com.solvetia.server.version1.serverversion1.pojo.CodePojo;

public class DashboardOrder extends CodePojo {
  private int validScans;
  private int fakeScans;

  public DashboardOrder() {
  }

  public DashboardOrder(CodePojo codePojo) {
    super(codePojo.getDate(), codePojo.getRequestedAmount(), codePojo.getOrderNo(),
        codePojo.getExtras(), codePojo.getName(), codePojo.getDisplayDate(),
        codePojo.isBoxOrder(), codePojo.is2SV(), codePojo.getExtProductID(),
        codePojo.getExtProductType(), codePojo.getExtSKUID(), codePojo.getExtExtras());
  }

  public int getValidScans() {
    return validScans;
  }

  public int getFakeScans() {
    return fakeScans;
  }

  public void setValidScans(int validScans) {
    this.validScans = validScans;
  }

  public void setFakeScans(int fakeScans) {
    this.fakeScans = fakeScans;
  }

  /**
   * Prints only the two scan counts; none of the inherited CodePojo values appear.
   */
  @Override
  public String toString() {
    return "DashboardOrder{" +
        "validScans=" + validScans +
        ", fakeScans=" + fakeScans +
        '}';
  }
}
