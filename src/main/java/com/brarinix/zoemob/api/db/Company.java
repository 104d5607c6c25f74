/*
 * Holds one companies row, written by CompanyDao.insert and rebuilt by its readRecord.
 */
package com.brarinix.zoemob.api.db;

/**
 * A company: id is the local id, companyId the server's id of it.
 */
public final class Company {

  /**
   * Local row id used by CompanyManager.getCompany; -1 until stored, which makes insert add a new
   * row.
   */
  private long id = -1;
  /**
   * Stored as _companyId, and -1 when that column is NULL.
   */
  private long companyId = -1;
  private String name = null;
  private String displayName = null;

  public final long getId() {
    return id;
  }

  public final void setId(long id) {
    this.id = id;
  }

  public final long getCompanyId() {
    return companyId;
  }

  public final void setCompanyId(long companyId) {
    this.companyId = companyId;
  }

  public final String getName() {
    return name;
  }

  public final void setName(String name) {
    this.name = name;
  }

  public final String getDisplayName() {
    return displayName;
  }

  public final void setDisplayName(String displayName) {
    this.displayName = displayName;
  }
}
