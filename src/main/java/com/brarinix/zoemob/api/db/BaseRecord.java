/*
 * Holds a form's definition and answer state for FormSchema; FormDao.insert writes each field to a
 * column and readRecord fills it back, and the two boolean flags are what FormDao's paged queries
 * filter on.
 */
package com.brarinix.zoemob.api.db;

/**
 * Fields of a stored form (FormSchema): the definition received from the server (remote id,
 * name, payload of questions, sort key, required) and its answer (sync status, answers, answered
 * flag and time, visit). Times are seconds.
 */
public abstract class BaseRecord {

  /**
   * -1 until stored, so FormDao.insert then adds a new row.
   */
  private long id = -1;
  private long remoteId = -1;
  private String name = null;
  private String payload = null;
  /**
   * Boxed, so null is allowed; a null is stored as NULL and read back as 0, not null.
   */
  private Integer sortKey = 0;
  private int required = 0;
  /**
   * Stored in the _status column, where "w" marks a form that getPending returns.
   */
  private String syncStatus = null;
  private String answers = null;
  private int answered = 0;
  /**
   * Seconds; FormDao orders its paged queries by this, then by _id, and queryRange compares it
   * with sinceTime.
   */
  private int answeredAt = 0;
  /**
   * -1 until set, which is also the read fallback for a NULL _visitId; countByVisit matches on
   * this value.
   */
  private long visitId = -1;
  /**
   * Stored as 1 or 0 in _synchronized, and reading treats any value but 1 as false.
   */
  private boolean synchronizedForm = false;
  /**
   * Stored as 1 or 0 in _serverSuccess, and read back the same way.
   */
  private boolean serverSuccess = false;

  public final long getId() {
    return id;
  }

  public final void setId(long id) {
    this.id = id;
  }

  public final long getRemoteId() {
    return remoteId;
  }

  public final void setRemoteId(long remoteId) {
    this.remoteId = remoteId;
  }

  public final String getName() {
    return name;
  }

  public final void setName(String name) {
    this.name = name;
  }

  public final String getPayload() {
    return payload;
  }

  public final void setPayload(String payload) {
    this.payload = payload;
  }

  public final Integer getSortKey() {
    return sortKey;
  }

  public final void setSortKey(Integer sortKey) {
    this.sortKey = sortKey;
  }

  public final int getRequired() {
    return required;
  }

  public final void setRequired(int required) {
    this.required = required;
  }

  public final String getSyncStatus() {
    return syncStatus;
  }

  public final void setSyncStatus(String syncStatus) {
    this.syncStatus = syncStatus;
  }

  public final String getAnswers() {
    return answers;
  }

  public final void setAnswers(String answers) {
    this.answers = answers;
  }

  public final int getAnswered() {
    return answered;
  }

  public final void setAnswered(int answered) {
    this.answered = answered;
  }

  public final int getAnsweredAt() {
    return answeredAt;
  }

  public final void setAnsweredAt(int answeredAt) {
    this.answeredAt = answeredAt;
  }

  public final long getVisitId() {
    return visitId;
  }

  public final void setVisitId(long visitId) {
    this.visitId = visitId;
  }

  /**
   * Whether the answered form was sent to the server.
   */
  public final boolean isSynchronized() {
    return synchronizedForm;
  }

  public final void setSynchronized(boolean synchronizedForm) {
    this.synchronizedForm = synchronizedForm;
  }

  /**
   * Whether the server accepted the sent form.
   */
  public final boolean isServerSuccess() {
    return serverSuccess;
  }

  public final void setServerSuccess(boolean serverSuccess) {
    this.serverSuccess = serverSuccess;
  }
}
