/*
 * Holds one app_users row, read and written by AppUserDao and fetched through AppUserManager.
 */
package com.brarinix.zoemob.api.db;

/**
 * A user of the app (a field worker) of a company.
 */
public final class AppUser {

  /**
   * -1 marks an unsaved user, so saving it inserts a new row rather than replacing one.
   */
  private long id = -1;
  private String name = null;
  private String email = null;
  private String phone = null;
  private String portfolio = null;
  /**
   * -1 also comes back from AppUserDao when the stored _companyId is NULL.
   */
  private long companyId = -1;

  public final long getId() {
    return id;
  }

  public final void setId(long id) {
    this.id = id;
  }

  public final String getName() {
    return name;
  }

  public final void setName(String name) {
    this.name = name;
  }

  public final String getEmail() {
    return email;
  }

  public final void setEmail(String email) {
    this.email = email;
  }

  public final String getPhone() {
    return phone;
  }

  public final void setPhone(String phone) {
    this.phone = phone;
  }

  public final String getPortfolio() {
    return portfolio;
  }

  public final void setPortfolio(String portfolio) {
    this.portfolio = portfolio;
  }

  public final long getCompanyId() {
    return companyId;
  }

  public final void setCompanyId(long companyId) {
    this.companyId = companyId;
  }
}
