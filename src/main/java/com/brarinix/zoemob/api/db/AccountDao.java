/*
 * Converts an Account to ContentValues for a held insert and reads it back from the lowest-_id row
 * of the table, so getFirst never returns a second stored row.
 */
package com.brarinix.zoemob.api.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * Data access for the "account" table: the signed-in account, one row.
 */
public final class AccountDao extends BaseDao {

  public AccountDao(Context context) {
    super(context);
    tableName = "account";
  }

  /**
   * Held until commit().
   */
  public final long insert(Account account) {
    ContentValues values = new ContentValues();
    values.put("_registerStatus", account.getRegisterStatus());
    values.put("_appUserId", account.getAppUserId());
    values.put("_companyId", account.getCompanyId());
    return insertOrUpdate(values, account.getId());
  }

  /**
   * The first stored account, or null.
   */
  public final Account getFirst() {
    // queryAll orders by _id, and readFirst reads every row but returns only index 0; an empty
    // table gives null.
    return readFirst(queryAll(), this::readRecord);
  }

  private Account readRecord(Cursor cursor) {
    Account account = new Account();
    account.setId(getLong(cursor, "_id", -1));
    account.setRegisterStatus(getString(cursor, "_registerStatus"));
    account.setAppUserId(getLong(cursor, "_appUserId", -1));
    account.setCompanyId(getLong(cursor, "_companyId", -1));
    return account;
  }
}
