/*
 * Mutable record of one planned_visits row. PlannedVisitDao.readRecord fills it and
 * PlannedVisitDao.insert writes it back field for field. Its getters and setters only read and
 * assign.
 */
package com.brarinix.zoemob.api.db;

/**
 * A visit planned for an app user at a customer, as received from the server. Times are seconds;
 * status is e.g. "p", "w", "s"/"soff" (started), "f"/"foff" (finished). accomplishedId is the id
 * of the AccomplishedVisit it produced, -1 while it has none.
 */
public final class PlannedVisit {

  /**
   * Local row id, -1 until stored. PlannedVisitDao.insert uses it when it is positive and
   * otherwise looks the row up by foreignId.
   */
  private long id = -1;
  /**
   * The server-side id. When it is positive and the local id is not, PlannedVisitDao.insert
   * searches _foreignId, so receiving the same visit again rewrites its row instead of adding
   * another.
   */
  private long foreignId = -1;
  private long planId = -1;
  private long formId = -1;
  /**
   * Key of the per-company queries, counts, summaries and cursors in PlannedVisitDao.
   */
  private long companyForeignId = -1;
  private long customerId = -1;
  private long appUserId = -1;
  private String status = null;
  /**
   * Only startTime takes part in PlannedVisitDao's range filters and ordering. endTime is stored
   * and read back but is never filtered on there.
   */
  private int startTime = 0;
  private int endTime = 0;
  /**
   * A boxed Long starting at -1L. PlannedVisitDao.insert writes it to _accomplishedId unchanged,
   * and readRecord reads it back through getLong with -1 as the third argument.
   */
  private Long accomplishedId = -1L;
  private String title = null;
  private String customerName = null;
  private String customerAddress = null;
  private String scheduledBy = null;

  public final long getId() {
    return id;
  }

  public final void setId(long id) {
    this.id = id;
  }

  public final long getForeignId() {
    return foreignId;
  }

  public final void setForeignId(long foreignId) {
    this.foreignId = foreignId;
  }

  public final long getPlanId() {
    return planId;
  }

  public final void setPlanId(long planId) {
    this.planId = planId;
  }

  public final long getFormId() {
    return formId;
  }

  public final void setFormId(long formId) {
    this.formId = formId;
  }

  public final long getCompanyForeignId() {
    return companyForeignId;
  }

  public final void setCompanyForeignId(long companyForeignId) {
    this.companyForeignId = companyForeignId;
  }

  public final long getCustomerId() {
    return customerId;
  }

  public final void setCustomerId(long customerId) {
    this.customerId = customerId;
  }

  public final long getAppUserId() {
    return appUserId;
  }

  public final void setAppUserId(long appUserId) {
    this.appUserId = appUserId;
  }

  public final String getStatus() {
    return status;
  }

  public final void setStatus(String status) {
    this.status = status;
  }

  public final int getStartTime() {
    return startTime;
  }

  public final void setStartTime(int startTime) {
    this.startTime = startTime;
  }

  public final int getEndTime() {
    return endTime;
  }

  public final void setEndTime(int endTime) {
    this.endTime = endTime;
  }

  public final Long getAccomplishedId() {
    return accomplishedId;
  }

  public final void setAccomplishedId(Long accomplishedId) {
    this.accomplishedId = accomplishedId;
  }

  public final String getTitle() {
    return title;
  }

  public final void setTitle(String title) {
    this.title = title;
  }

  public final String getCustomerName() {
    return customerName;
  }

  public final void setCustomerName(String customerName) {
    this.customerName = customerName;
  }

  public final String getCustomerAddress() {
    return customerAddress;
  }

  public final void setCustomerAddress(String customerAddress) {
    this.customerAddress = customerAddress;
  }

  public final String getScheduledBy() {
    return scheduledBy;
  }

  public final void setScheduledBy(String scheduledBy) {
    this.scheduledBy = scheduledBy;
  }
}
