/*
 * Copies an AppUser field by field into ContentValues for a held insert and rebuilds users from
 * cursor rows in readRecord; both must list the same columns, or a field is silently lost on a
 * round trip.
 */
package com.brarinix.zoemob.api.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * Data access for the "app_users" table.
 */
public final class AppUserDao extends BaseDao {

  public AppUserDao(Context context) {
    super(context);
    tableName = "app_users";
  }

  /**
   * Held until commit().
   */
  public final long insert(AppUser user) {
    ContentValues values = new ContentValues();
    values.put("_name", user.getName());
    values.put("_email", user.getEmail());
    values.put("_phone", user.getPhone());
    values.put("_portfolio", user.getPortfolio());
    values.put("_companyId", user.getCompanyId());
    return insertOrUpdate(values, user.getId());
  }

  public final AppUser getById(long id) {
    // Matches committed rows only, so a user held but not yet committed reads as null.
    return readById(id, this::readRecord);
  }

  private AppUser readRecord(Cursor cursor) {
    AppUser user = new AppUser();
    user.setId(getLong(cursor, "_id", -1));
    user.setName(getString(cursor, "_name"));
    user.setEmail(getString(cursor, "_email"));
    user.setPhone(getString(cursor, "_phone"));
    user.setPortfolio(getString(cursor, "_portfolio"));
    user.setCompanyId(getLong(cursor, "_companyId", -1));
    return user;
  }
}
