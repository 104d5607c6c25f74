/*
 * Wraps a CompanyDao keyed by the local id: each method opens the database, and save commits the
 * row before returning its id.
 */
package com.brarinix.zoemob.api.company;

import android.content.Context;

import com.brarinix.zoemob.api.db.Company;
import com.brarinix.zoemob.api.db.CompanyDao;

/**
 * The stored companies.
 */
public final class CompanyManager {

  private final CompanyDao companyDao;

  CompanyManager(Context context) {
    companyDao = new CompanyDao(context);
  }

  /**
   * @return the company of that (local) id, or null.
   */
  public Company getCompany(long id) {
    companyDao.open();
    return companyDao.getById(id);
  }

  public long save(Company company) {
    companyDao.open();
    long id = companyDao.insert(company);
    // Without this commit getCompany would not see the row, because reads skip held rows.
    companyDao.commit();
    return id;
  }
}
