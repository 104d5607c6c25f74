/*
 * Holds the account row, read and written by AccountDao; each field maps to the column of the same
 * name with a leading underscore.
 */
package com.brarinix.zoemob.api.db;

/**
 * The signed-in account of this device: its app user, company and register status ("e" while
 * the register is incomplete).
 */
public final class Account {

  /**
   * -1 until stored, so AccountDao.insert then adds a new row, because insertOrUpdate inserts for
   * ids <= 0.
   */
  private long id = -1;
  private String registerStatus = null;
  private long appUserId = -1;
  private long companyId = -1;

  public final long getId() {
    return id;
  }

  public final void setId(long id) {
    this.id = id;
  }

  public final String getRegisterStatus() {
    return registerStatus;
  }

  public final void setRegisterStatus(String registerStatus) {
    this.registerStatus = registerStatus;
  }

  public final long getAppUserId() {
    return appUserId;
  }

  public final void setAppUserId(long appUserId) {
    this.appUserId = appUserId;
  }

  public final long getCompanyId() {
    return companyId;
  }

  public final void setCompanyId(long companyId) {
    this.companyId = companyId;
  }
}
