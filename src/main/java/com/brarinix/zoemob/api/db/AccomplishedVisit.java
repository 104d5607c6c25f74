/*
 * Holds one accomplished visit row, filled by AccomplishedVisitDao.readRecord and written by its
 * insert, with each field mirroring one column.
 */
package com.brarinix.zoemob.api.db;

/**
 * A visit done (checked in and out) for a planned visit. status "w" while waiting to be sent.
 * Times are seconds.
 */
public final class AccomplishedVisit {

  /**
   * -1 marks a visit not yet stored, since insertOrUpdate treats any id <= 0 as a new row.
   */
  private long id = -1;
  private long plannedVisitId = -1;
  private String status = null;
  /**
   * Seconds fit an int here; 0 is also what readRecord gives for a NULL column.
   */
  private int checkinTime = 0;
  private int checkoutTime = 0;

  public final long getId() {
    return id;
  }

  public final void setId(long id) {
    this.id = id;
  }

  public final long getPlannedVisitId() {
    return plannedVisitId;
  }

  public final void setPlannedVisitId(long plannedVisitId) {
    this.plannedVisitId = plannedVisitId;
  }

  public final String getStatus() {
    return status;
  }

  public final void setStatus(String status) {
    this.status = status;
  }

  public final int getCheckinTime() {
    return checkinTime;
  }

  public final void setCheckinTime(int checkinTime) {
    this.checkinTime = checkinTime;
  }

  public final int getCheckoutTime() {
    return checkoutTime;
  }

  public final void setCheckoutTime(int checkoutTime) {
    this.checkoutTime = checkoutTime;
  }
}
