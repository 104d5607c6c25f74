/*
 * Stores and queries planned visits. insert settles the row id before handing the values to
 * insertOrUpdate. Every list query funnels through where, which sorts by _startTime and then _id.
 * Single-row lookups go through first, which sorts by _id, and status counts go through summaries.
 * args turns numbers into the string selection arguments the Android query API takes. refresh
 * reaches the shared ZoemobDatabase through getSchema and drops this table's queued rows there.
 */
package com.brarinix.zoemob.api.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the "planned_visits" table. Times (_startTime, _endTime) are seconds; a range
 * [start, end) holds the visits starting in it. A visit from the server is identified by its
 * foreign id: inserting one whose foreign id is already stored (or held) replaces that row.
 */
public final class PlannedVisitDao extends BaseDao {

  public PlannedVisitDao(Context context) {
    super(context);
    tableName = "planned_visits";
  }

  /**
   * Held until commit().
   */
  public final long insert(PlannedVisit visit) {
    ContentValues values = new ContentValues();
    values.put("_foreignId", visit.getForeignId());
    values.put("_planId", visit.getPlanId());
    values.put("_formId", visit.getFormId());
    values.put("_companyForeignId", visit.getCompanyForeignId());
    values.put("_customerId", visit.getCustomerId());
    values.put("_appUserId", visit.getAppUserId());
    values.put("_status", visit.getStatus());
    values.put("_startTime", visit.getStartTime());
    values.put("_endTime", visit.getEndTime());
    values.put("_accomplishedId", visit.getAccomplishedId());
    values.put("_title", visit.getTitle());
    values.put("_customerName", visit.getCustomerName());
    values.put("_customerAddress", visit.getCustomerAddress());
    values.put("_scheduledBy", visit.getScheduledBy());
    // Settling the id here is what lets a server visit replace its earlier copy. A visit with id
    // -1 and foreignId 42, already stored as row 7, is given id 7 and rewritten rather than
    // duplicated.
    long id = visit.getId();
    // A positive own id wins. A non-positive foreign id, such as the default -1, skips the lookup
    // and keeps the own id unchanged.
    if (id <= 0 && visit.getForeignId() > 0) {
      id = findId("_foreignId", visit.getForeignId());
    }
    return insertOrUpdate(values, id);
  }

  /**
   * Drops the inserts held and not committed, so that reads and later commits see the stored
   * visits only.
   */
  public final void refresh() {
    getSchema().discard(tableName);
  }

  public final PlannedVisit getById(long id) {
    return readById(id, this::readRecord);
  }

  public final PlannedVisit getByPlanId(long planId) {
    // first sorts by _id, so when several rows share the plan id, the one with the lowest row id
    // is returned.
    return first("_planId = ?", args(planId));
  }

  public final PlannedVisit getByForeignId(long foreignId) {
    return first("_foreignId = ?", args(foreignId));
  }

  public final List<PlannedVisit> getAll() {
    // No order is requested here, unlike getAllOrdered, which sorts by start time and id.
    return readAll(queryAll(), this::readRecord);
  }

  public final List<PlannedVisit> getAllOrdered() {
    // A null selection and null columns give every row with every column.
    return where(null, null, null);
  }

  public final List<PlannedVisit> getByFormId(long formId) {
    return where("_formId = ?", args(formId), null);
  }

  public final List<PlannedVisit> getInRange(int startTime, int endTime) {
    // A half-open range: with [100, 200), visits starting at 100 and at 199 are included, but one
    // starting at 200 is not.
    return where("_startTime >= ? AND _startTime < ?", args(startTime, endTime), null);
  }

  public final List<PlannedVisit> getForCompanyInRange(long companyForeignId, int startTime,
                                                       int endTime) {
    return where("_companyForeignId = ? AND _startTime >= ? AND _startTime < ?",
      args(companyForeignId, startTime, endTime), null);
  }

  /**
   * The company's visits starting at or after startTime.
   */
  public final List<PlannedVisit> getByCompany(int companyForeignId, long startTime) {
    return where("_companyForeignId = ? AND _startTime >= ?", args(companyForeignId, startTime),
      null);
  }

  /**
   * Visits matching a caller's selection; projection is a comma-separated column list (null for
   * every column), the columns left out keep the record's defaults.
   */
  public final List<PlannedVisit> getWhere(String selection, String projection) {
    // The split also drops the spaces around commas: "_id , _status" becomes "_id" and "_status".
    // No selection args are passed, so the selection must carry its values inline.
    return where(selection, null, TextUtils.isEmpty(projection) ? null : projection.split("\\s*,\\s*"));
  }

  /**
   * Visits starting at or after timeStamp whose status is one of statuses.
   */
  public final List<PlannedVisit> getWithStatus(long timeStamp, String[] statuses) {
    // The start time goes first so that it lines up with the first placeholder, and the statuses
    // fill the IN list after it. For timeStamp 100 and {"p", "w"}, the args are [100, p, w] for
    // "_startTime >= ? AND _status IN (?, ?)".
    List<String> selectionArgs = new ArrayList<>();
    selectionArgs.add(String.valueOf(timeStamp));
    for (String status : statuses) {
      selectionArgs.add(status);
    }
    return where("_startTime >= ? AND _status IN (" + placeholders(statuses.length) + ")",
      selectionArgs.toArray(new String[0]), null);
  }

  public final List<PlannedVisit> getWithStatuses(String[] statuses) {
    // The statuses array serves directly as the selection args, one per placeholder.
    return where("_status IN (" + placeholders(statuses.length) + ")", statuses, null);
  }

  public final List<PlannedVisit> getByStatuses(String[] statuses) {
    return getWithStatuses(statuses);
  }

  public final int countForCompany(long companyForeignId) {
    return count("_companyForeignId = ?", args(companyForeignId));
  }

  /**
   * The company's visits starting in [startTime, endTime), counted by status.
   */
  public final List<PlannedVisitSummary> getSummaries(int startTime, int endTime,
                                                      long companyForeignId) {
    // The parameters arrive as (start, end, company), but the company comes first in args to match
    // the order of the placeholders.
    return summaries("_companyForeignId = ? AND _startTime >= ? AND _startTime < ?",
      args(companyForeignId, startTime, endTime));
  }

  /**
   * The company's visits starting at or after startTime, counted by status.
   */
  public final List<PlannedVisitSummary> getSummariesForCompany(int startTime,
                                                                long companyForeignId) {
    return summaries("_companyForeignId = ? AND _startTime >= ?",
      args(companyForeignId, startTime));
  }

  /**
   * The caller closes the cursor. Rows ordered by start time.
   */
  public final Cursor getCursor(int startTime, int endTime, long companyForeignId) {
    // Same filter and order as getForCompanyInRange, but the rows are not converted, for code that
    // reads the columns itself.
    return getDatabase().query(tableName, null,
      "_companyForeignId = ? AND _startTime >= ? AND _startTime < ?",
      args(companyForeignId, startTime, endTime), null, null, "_startTime, _id");
  }

  public final Cursor getCursorForCompany(long companyForeignId) {
    // Every row of the company, unconverted, in start-time order.
    return getDatabase().query(tableName, null, "_companyForeignId = ?", args(companyForeignId),
      null, null, "_startTime, _id");
  }

  /**
   * Groups the matching rows by _status, counts each group and sorts the groups by status. Three
   * "p" rows and one "f" row give (f, 1) then (p, 3). The columns are read by position, in
   * projection order.
   */
  private List<PlannedVisitSummary> summaries(String selection, String[] selectionArgs) {
    return readAll(getDatabase().query(tableName, new String[] {"_status", "COUNT(*)"}, selection,
      selectionArgs, "_status", null, "_status"), cursor -> {
        PlannedVisitSummary summary = new PlannedVisitSummary();
        summary.setStatus(cursor.getString(0));
        summary.setCount(cursor.getInt(1));
        return summary;
      });
  }

  private PlannedVisit first(String selection, String[] selectionArgs) {
    return readFirst(getDatabase().query(tableName, null, selection, selectionArgs, null, null,
      "_id"), this::readRecord);
  }

  private List<PlannedVisit> where(String selection, String[] selectionArgs, String[] columns) {
    return readAll(getDatabase().query(tableName, columns, selection, selectionArgs, null, null,
      "_startTime, _id"), this::readRecord);
  }

  private static String[] args(Object... values) {
    // String.valueOf turns a null element into the text "null", which would then be compared as a
    // literal value.
    String[] strings = new String[values.length];
    for (int i = 0; i < values.length; i++) {
      strings[i] = String.valueOf(values[i]);
    }
    return strings;
  }

  /**
   * A count of 3 gives "?, ?, ?", and a count of 0 gives an empty string.
   */
  private static String placeholders(int count) {
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < count; i++) {
      builder.append(i == 0 ? "?" : ", ?");
    }
    return builder.toString();
  }

  private PlannedVisit readRecord(Cursor cursor) {
    PlannedVisit visit = new PlannedVisit();
    visit.setId(getLong(cursor, "_id", -1));
    visit.setForeignId(getLong(cursor, "_foreignId", -1));
    visit.setPlanId(getLong(cursor, "_planId", -1));
    visit.setFormId(getLong(cursor, "_formId", -1));
    visit.setCompanyForeignId(getLong(cursor, "_companyForeignId", -1));
    visit.setCustomerId(getLong(cursor, "_customerId", -1));
    visit.setAppUserId(getLong(cursor, "_appUserId", -1));
    visit.setStatus(getString(cursor, "_status"));
    visit.setStartTime(getInt(cursor, "_startTime", 0));
    visit.setEndTime(getInt(cursor, "_endTime", 0));
    visit.setAccomplishedId(getLong(cursor, "_accomplishedId", -1));
    visit.setTitle(getString(cursor, "_title"));
    visit.setCustomerName(getString(cursor, "_customerName"));
    visit.setCustomerAddress(getString(cursor, "_customerAddress"));
    visit.setScheduledBy(getString(cursor, "_scheduledBy"));
    return visit;
  }
}
