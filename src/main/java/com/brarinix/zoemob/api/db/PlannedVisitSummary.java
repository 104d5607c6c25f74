/*
 * One row of PlannedVisitDao's grouped count: a status value and how many matching visits carry
 * it.
 */
package com.brarinix.zoemob.api.db;

/**
 * The number of planned visits of one status in a period.
 */
public final class PlannedVisitSummary {

  private String status = null;
  private int count = 0;

  public final String getStatus() {
    return status;
  }

  public final void setStatus(String status) {
    this.status = status;
  }

  public final int getCount() {
    return count;
  }

  public final void setCount(int count) {
    this.count = count;
  }
}
