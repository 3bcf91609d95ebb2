/*
 * Holds the list of DashboardOrder entries for a dashboard answer; the list stays null until it is
 * set.
 */
package com.solvetia.server.version1.serverversion1.Models;

import java.util.List;

public class DashboardResponse {
  private List<DashboardOrder> dashboardOrders;

  public List<DashboardOrder> getDashboardOrders() {
    return dashboardOrders;
  }

  public void setDashboardOrders(List<DashboardOrder> dashboardOrders) {
    this.dashboardOrders = dashboardOrders;
  }
}
