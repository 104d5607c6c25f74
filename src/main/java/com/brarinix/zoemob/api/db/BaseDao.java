/*
 * Shares the plumbing of the table DAOs: each subclass sets tableName in its constructor, writes
 * go through the ZoemobDatabase schema object, which holds rows per table name until commit(), and
 * reads go straight to the SQLiteDatabase. Cursors from the read helpers are mapped to objects by
 * a RecordReader and closed in readAll, so a subclass supplies only its column mapping.
 */
package com.brarinix.zoemob.api.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the DAOs: one table (tableName) of the ZoemobDatabase. insertOrUpdate holds the row
 * until commit(); reads and execute see committed rows only.
 */
public abstract class BaseDao {

  /**
   * Set by each subclass constructor after super(); every query and hold uses it, so it must be
   * set before any other call.
   */
  protected String tableName;

  private final ZoemobDatabase schema;

  /**
   * Opened lazily by getDatabase when open() was never called.
   */
  private SQLiteDatabase database;

  public BaseDao(Context context) {
    schema = ZoemobDatabase.getInstance(context);
  }

  public final ZoemobDatabase getSchema() {
    return schema;
  }

  /**
   * Each call fetches the writable database again and replaces the stored handle.
   */
  public final void open() {
    database = schema.getWritableDatabase();
  }

  protected final SQLiteDatabase getDatabase() {
    if (database == null) {
      open();
    }
    return database;
  }

  /**
   * Holds the row until commit(). id <= 0 inserts a new row, whose id is returned; a stored id
   * replaces that row.
   */
  protected final long insertOrUpdate(ContentValues values, long id) {
    return schema.hold(tableName, values, id);
  }

  /**
   * Writes the rows held for this table.
   */
  public final void commit() {
    schema.commit(tableName);
  }

  public final Cursor queryAll() {
    return query(null);
  }

  public final Cursor query(String selection) {
    return getDatabase().query(tableName, null, selection, null, null, null, "_id");
  }

  public final void execute(String sql, Object[] bindArgs) {
    // SQLiteDatabase.execSQL(sql, bindArgs) rejects a null array, so null here means SQL with no
    // placeholders.
    if (bindArgs == null) {
      getDatabase().execSQL(sql);
    } else {
      getDatabase().execSQL(sql, bindArgs);
    }
  }

  public final int count(String selection, String[] selectionArgs) {
    // queryNumEntries returns a long; the cast to int keeps counts exact only up to
    // Integer.MAX_VALUE.
    return (int) DatabaseUtils.queryNumEntries(getDatabase(), tableName, selection, selectionArgs);
  }

  public final int countWhere(String selection) {
    return count(selection, null);
  }

  /**
   * The id of the held or stored row whose column has the value, or -1.
   */
  protected final long findId(String column, Object value) {
    // Held rows are checked first, so a value held but not yet committed is found even though the
    // query below would miss it.
    long id = schema.findHeld(tableName, column, value);
    if (id > 0) {
      return id;
    }
    Cursor cursor = getDatabase().query(tableName, new String[] {"_id"}, column + " = ?",
      new String[] {String.valueOf(value)}, null, null, null);
    // With no ordering, only the first row the query yields counts when several rows share the
    // value.
    if (cursor.moveToFirst()) {
      id = cursor.getLong(0);
    }
    cursor.close();
    return id;
  }

  /**
   * The stored row of that id, or null.
   */
  protected final <T> T readById(long id, RecordReader<T> reader) {
    // readFirst closes the cursor and returns null when no committed row has that id.
    return readFirst(getDatabase().query(tableName, null, "_id = ?",
      new String[] {String.valueOf(id)}, null, null, null), reader);
  }

  protected interface RecordReader<T> {
    T read(Cursor cursor);
  }

  /**
   * Reads every row of the cursor and closes it.
   */
  protected static <T> List<T> readAll(Cursor cursor, RecordReader<T> reader) {
    List<T> records = new ArrayList<>();
    if (cursor == null) {
      return records;
    }
    // On an empty cursor moveToFirst fails and isAfterLast is true, so no record is read and the
    // list stays empty.
    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
      records.add(reader.read(cursor));
    }
    cursor.close();
    return records;
  }

  /**
   * The first row of the cursor, or null; closes the cursor.
   */
  protected static <T> T readFirst(Cursor cursor, RecordReader<T> reader) {
    List<T> records = readAll(cursor, reader);
    return records.isEmpty() ? null : records.get(0);
  }

  // The column readers below give the fallback for a NULL or absent (not projected) column.

  protected static String getString(Cursor cursor, String column) {
    int index = cursor.getColumnIndex(column);
    // getColumnIndex gives -1 when the projection lacks the column, which then falls back just
    // like a NULL value.
    return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
  }

  protected static long getLong(Cursor cursor, String column, long fallback) {
    int index = cursor.getColumnIndex(column);
    return index < 0 || cursor.isNull(index) ? fallback : cursor.getLong(index);
  }

  protected static int getInt(Cursor cursor, String column, int fallback) {
    int index = cursor.getColumnIndex(column);
    return index < 0 || cursor.isNull(index) ? fallback : cursor.getInt(index);
  }

  protected static Double getDouble(Cursor cursor, String column) {
    int index = cursor.getColumnIndex(column);
    // Boxed so that a NULL column stays distinct from 0.0.
    return index < 0 || cursor.isNull(index) ? null : cursor.getDouble(index);
  }
}
