/*
 * Pairs one DashboardOrder with a list of CodeDetail entries through plain getters and setters.
 */
package com.solvetia.server.version1.serverversion1.Models;

import java.util.List;

public class OrderDetail {
  private DashboardOrder dashboardOrder;
  private List<CodeDetail> codeDetails;

  public OrderDetail() {
  }

  public DashboardOrder getDashboardOrder() {
    return dashboardOrder;
  }

  public void setDashboardOrder(DashboardOrder dashboardOrder) {
    this.dashboardOrder = dashboardOrder;
  }

  public List<CodeDetail> getCodeDetails() {
    return codeDetails;
  }

  public void setCodeDetails(List<CodeDetail> codeDetails) {
    this.codeDetails = codeDetails;
  }

  /**
   * The order part prints through DashboardOrder.toString, which shows only its scan counts.
   */
  @Override
  public String toString() {
    return "OrderDetail{" +
        "dashboardOrder=" + dashboardOrder +
        ", codeDetails=" + codeDetails +
        '}';
  }
}
