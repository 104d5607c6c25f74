/*
 * Opens the app's SQLite file through SQLiteOpenHelper, creates every table on first open, and
 * keeps a queue of rows waiting to be written for each table. DAOs call hold to queue a row and
 * get its id, findHeld to match queued rows by a column, commit to flush one table's queue in a
 * single transaction, and discard to drop it. getInstance shares one helper per application
 * context, and every queue method synchronizes on that helper.
 */
package com.brarinix.zoemob.api.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The one SQLite database of the data layer, a table per stored record. It also holds the rows
 * inserted through a DAO and not yet committed: they are written, per table and in one
 * transaction, by commit().
 */
public final class ZoemobDatabase extends SQLiteOpenHelper {

  private static final String NAME = "zoemob.db";
  private static final int VERSION = 1;

  /**
   * The shared helper. It is replaced when a different application context asks for it.
   */
  private static ZoemobDatabase instance;

  private final Context context;

  /**
   * Maps a table name to its queued rows, keyed by row id. LinkedHashMap keeps insertion order, so
   * commit writes rows in the order they were first held. Holding the same id again replaces the
   * queued values.
   */
  private final Map<String, LinkedHashMap<Long, ContentValues>> heldRows = new HashMap<>();

  private ZoemobDatabase(Context context) {
    super(context, NAME, null, VERSION);
    this.context = context;
  }

  static synchronized ZoemobDatabase getInstance(Context context) {
    // Keying on the application context lets every component share one helper. A context whose
    // getApplicationContext returns null is used as it is.
    Context appContext = context.getApplicationContext() != null
      ? context.getApplicationContext() : context;
    if (instance == null || instance.context != appContext) {
      // The old helper is closed before it is replaced, and its queued rows go with it.
      if (instance != null) {
        instance.close();
      }
      instance = new ZoemobDatabase(appContext);
    }
    return instance;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE forms (_id INTEGER PRIMARY KEY, _remoteId INTEGER, _name TEXT,"
      + " _payload TEXT, _sortKey INTEGER, _required INTEGER, _status TEXT, _answers TEXT,"
      + " _answered INTEGER, _answeredAt INTEGER, _visitId INTEGER, _synchronized INTEGER,"
      + " _serverSuccess INTEGER)");
    db.execSQL("CREATE TABLE planned_visits (_id INTEGER PRIMARY KEY, _foreignId INTEGER,"
      + " _planId INTEGER, _formId INTEGER, _companyForeignId INTEGER, _customerId INTEGER,"
      + " _appUserId INTEGER, _status TEXT, _startTime INTEGER, _endTime INTEGER,"
      + " _accomplishedId INTEGER, _title TEXT, _customerName TEXT, _customerAddress TEXT,"
      + " _scheduledBy TEXT)");
    db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _status TEXT, _syncTime INTEGER,"
      + " _type TEXT, _reading TEXT, _desc TEXT, _S3Key TEXT, _path TEXT, _formId INTEGER)");
    db.execSQL("CREATE TABLE app_users (_id INTEGER PRIMARY KEY, _name TEXT, _email TEXT,"
      + " _phone TEXT, _portfolio TEXT, _companyId INTEGER)");
    db.execSQL("CREATE TABLE companies (_id INTEGER PRIMARY KEY, _companyId INTEGER, _name TEXT,"
      + " _displayName TEXT)");
    db.execSQL("CREATE TABLE customers (_id INTEGER PRIMARY KEY, _remoteId INTEGER,"
      + " _companyId INTEGER, _code TEXT, _name TEXT, _flag TEXT, _status INTEGER, _street TEXT,"
      + " _address TEXT, _addressNumber TEXT, _addressComplement TEXT, _neighborhood TEXT,"
      + " _postalCode TEXT, _city TEXT, _state TEXT, _country TEXT, _countryCode TEXT,"
      + " _latitude TEXT, _longitude TEXT, _extraFields TEXT, _categories TEXT, _score INTEGER)");
    db.execSQL("CREATE TABLE list_items (_id INTEGER PRIMARY KEY, _listId INTEGER,"
      + " _listItemId INTEGER, _code TEXT, _title TEXT, _description TEXT, _status TEXT,"
      + " _value REAL)");
    db.execSQL("CREATE TABLE accomplished_visits (_id INTEGER PRIMARY KEY,"
      + " _plannedVisitId INTEGER, _status TEXT, _checkinTime INTEGER, _checkoutTime INTEGER)");
    db.execSQL("CREATE TABLE account (_id INTEGER PRIMARY KEY, _registerStatus TEXT,"
      + " _appUserId INTEGER, _companyId INTEGER)");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

  /**
   * Holds a row until commit(table). A row with an id replaces the stored row of that id; a new
   * row (id <= 0) gets the next free id, which is returned.
   */
  synchronized long hold(String table, ContentValues values, long id) {
    LinkedHashMap<Long, ContentValues> rows = heldRows.get(table);
    if (rows == null) {
      rows = new LinkedHashMap<>();
      heldRows.put(table, rows);
    }
    long rowId = id;
    // A new id must exceed both the stored maximum and every queued id, or two new rows held
    // before one commit would collide. A stored maximum of 5 with queued ids 6 and 7 gives 8.
    if (rowId <= 0) {
      // IFNULL makes an empty table count from 0, so its first row gets id 1.
      rowId = DatabaseUtils.longForQuery(getWritableDatabase(),
        "SELECT IFNULL(MAX(_id), 0) FROM " + table, null);
      for (Long heldId : rows.keySet()) {
        rowId = Math.max(rowId, heldId);
      }
      rowId++;
    }
    // Copying keeps the caller's later changes out of the queued row, and _id is set so that
    // commit writes the row under its chosen id.
    ContentValues row = new ContentValues(values);
    row.put("_id", rowId);
    rows.put(rowId, row);
    return rowId;
  }

  /**
   * The id of a held row whose column has the value, or -1.
   */
  synchronized long findHeld(String table, String column, Object value) {
    LinkedHashMap<Long, ContentValues> rows = heldRows.get(table);
    if (rows != null) {
      for (Map.Entry<Long, ContentValues> row : rows.entrySet()) {
        Object heldValue = row.getValue().get(column);
        // Values are compared as strings, so a queued Long 42 matches an Integer 42 or the text
        // "42". The first match in insertion order wins, and a null queued value never matches.
        if (heldValue != null && String.valueOf(heldValue).equals(String.valueOf(value))) {
          return row.getKey();
        }
      }
    }
    return -1;
  }

  synchronized void commit(String table) {
    // The queue is taken out before writing, so if an insert throws, a later commit does not retry
    // those rows.
    LinkedHashMap<Long, ContentValues> rows = heldRows.remove(table);
    if (rows == null || rows.isEmpty()) {
      return;
    }
    SQLiteDatabase db = getWritableDatabase();
    db.beginTransaction();
    try {
      for (ContentValues row : rows.values()) {
        // CONFLICT_REPLACE makes a queued row with an existing _id overwrite the stored row
        // instead of failing.
        db.insertWithOnConflict(table, null, row, SQLiteDatabase.CONFLICT_REPLACE);
      }
      // Without this call, endTransaction rolls back every insert of the batch.
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  synchronized void discard(String table) {
    heldRows.remove(table);
  }
}
