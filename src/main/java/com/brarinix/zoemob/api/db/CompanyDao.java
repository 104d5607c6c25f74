/*
 * Copies Company fields into ContentValues for a held insert and rebuilds companies from cursor
 * rows, with the local id as _id and the server's id in _companyId.
 */
package com.brarinix.zoemob.api.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * Data access for the "companies" table.
 */
public final class CompanyDao extends BaseDao {

  public CompanyDao(Context context) {
    super(context);
    tableName = "companies";
  }

  /**
   * Held until commit().
   */
  public final long insert(Company company) {
    ContentValues values = new ContentValues();
    values.put("_companyId", company.getCompanyId());
    values.put("_name", company.getName());
    values.put("_displayName", company.getDisplayName());
    // Company.getId is the local id; the server's id goes only into _companyId and never picks the
    // row.
    return insertOrUpdate(values, company.getId());
  }

  public final Company getById(long id) {
    return readById(id, this::readRecord);
  }

  private Company readRecord(Cursor cursor) {
    Company company = new Company();
    company.setId(getLong(cursor, "_id", -1));
    company.setCompanyId(getLong(cursor, "_companyId", -1));
    company.setName(getString(cursor, "_name"));
    company.setDisplayName(getString(cursor, "_displayName"));
    return company;
  }
}
