/*
 * Maps FormSchema objects to the forms table and answers the queries the sync code needs: writes
 * go through insert, which holds a row and may commit it, and every read goes through readAll with
 * readRecord as the mapper. The paged queries build an SQLite "offset,count" limit string from
 * skip and limit, and the flag queries pass the two booleans as "1"/"0" text arguments made by
 * flags.
 */
package com.brarinix.zoemob.api.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.List;

/**
 * Data access for the "forms" table. _status is the form's sync status ("w" waiting to be sent),
 * _visitId the visit it was answered in, _synchronized and _serverSuccess (0/1) whether it was
 * sent and accepted. The paged queries order by answer time (_answeredAt, then _id).
 */
public final class FormDao extends BaseDao {

  public FormDao(Context context) {
    super(context);
    tableName = "forms";
  }

  /**
   * With transaction false the form is stored at once (with every other form held so far); with
   * true it is held until commit().
   */
  public final long insert(FormSchema form, boolean transaction) {
    ContentValues values = new ContentValues();
    values.put("_remoteId", form.getRemoteId());
    values.put("_name", form.getName());
    values.put("_payload", form.getPayload());
    values.put("_sortKey", form.getSortKey());
    values.put("_required", form.getRequired());
    values.put("_status", form.getSyncStatus());
    values.put("_answers", form.getAnswers());
    values.put("_answered", form.getAnswered());
    values.put("_answeredAt", form.getAnsweredAt());
    values.put("_visitId", form.getVisitId());
    values.put("_synchronized", form.isSynchronized() ? 1 : 0);
    values.put("_serverSuccess", form.isServerSuccess() ? 1 : 0);
    // Holds the row first; the returned id is valid even while the row waits for commit.
    long result = insertOrUpdate(values, form.getId());
    // commit() writes every form held for this table, so a later non-transactional insert also
    // flushes earlier transactional ones.
    if (!transaction) {
      commit();
    }
    return result;
  }

  public final List<FormSchema> getAll() {
    // Every committed form in _id order; held forms are not included.
    return readAll(queryAll(), this::readRecord);
  }

  /**
   * Forms waiting to be sent (status "w").
   */
  public final List<FormSchema> getPending() {
    return where("_status = ?", new String[] {"w"}, "_id", null);
  }

  public final List<Long> getIds() {
    // Projects only _id, so column 0 is the id.
    return readAll(getDatabase().query(tableName, new String[] {"_id"}, null, null, null, null,
      "_id"), cursor -> cursor.getLong(0));
  }

  public final FormSchema getById(long id) {
    return readById(id, this::readRecord);
  }

  public final List<Long> getIdsByVisit(long visitId, int status) {
    return readAll(getDatabase().query(tableName, new String[] {"_id"},
      "_visitId = ? AND _status = ?", new String[] {String.valueOf(visitId), String.valueOf(status)},
      null, null, "_id"), cursor -> cursor.getLong(0));
  }

  public final int countByVisitAndStatus(long visitId, String status) {
    // status is bound as given, so "w" counts a visit's waiting forms.
    return count("_visitId = ? AND _status = ?", new String[] {String.valueOf(visitId), status});
  }

  public final int countByVisit(long visitId) {
    // Counts every form of the visit, whatever its status.
    return count("_visitId = ?", new String[] {String.valueOf(visitId)});
  }

  /**
   * Forms with the given flags, oldest answer first, limit rows after skipping skip rows.
   */
  public final List<FormSchema> query(boolean synchronizedForm, boolean serverSuccess, long limit,
                                      long skip) {
    // Example: skip 20 and limit 10 give LIMIT "20,10", rows 21 to 30 in answer-time order; _id
    // breaks ties so pages stay stable when answer times repeat.
    return where("_synchronized = ? AND _serverSuccess = ?", flags(synchronizedForm, serverSuccess),
      "_answeredAt, _id", skip + "," + limit);
  }

  public final List<FormSchema> queryReversed(boolean synchronizedForm, boolean serverSuccess,
                                              long limit, long skip) {
    // Same filter, newest answer first; _id DESC keeps equal times in a fixed order.
    return where("_synchronized = ? AND _serverSuccess = ?", flags(synchronizedForm, serverSuccess),
      "_answeredAt DESC, _id DESC", skip + "," + limit);
  }

  public final List<FormSchema> queryBetweenReversed(boolean synchronizedForm,
                                                     boolean serverSuccess, long limit, long skip) {
    return queryReversed(synchronizedForm, serverSuccess, limit, skip);
  }

  /**
   * As query, narrowed to forms answered at or after sinceTime (seconds).
   */
  public final List<FormSchema> queryRange(boolean synchronizedForm, boolean serverSuccess,
                                           long limit, long skip, long sinceTime) {
    String[] flags = flags(synchronizedForm, serverSuccess);
    // sinceTime is inclusive, so a form answered exactly at sinceTime is returned.
    return where("_synchronized = ? AND _serverSuccess = ? AND _answeredAt >= ?",
      new String[] {flags[0], flags[1], String.valueOf(sinceTime)}, "_answeredAt, _id",
      skip + "," + limit);
  }

  private static String[] flags(boolean synchronizedForm, boolean serverSuccess) {
    // Text arguments matching the 1/0 integers that insert stores for the two flags.
    return new String[] {synchronizedForm ? "1" : "0", serverSuccess ? "1" : "0"};
  }

  private List<FormSchema> where(String selection, String[] args, String orderBy, String limit) {
    // A null limit, as from getPending, returns every matching row.
    return readAll(getDatabase().query(tableName, null, selection, args, null, null, orderBy,
      limit), this::readRecord);
  }

  private FormSchema readRecord(Cursor cursor) {
    FormSchema form = new FormSchema();
    form.setId(getLong(cursor, "_id", -1));
    form.setRemoteId(getLong(cursor, "_remoteId", -1));
    form.setName(getString(cursor, "_name"));
    form.setPayload(getString(cursor, "_payload"));
    // A NULL _sortKey comes back as 0, never null.
    form.setSortKey(getInt(cursor, "_sortKey", 0));
    form.setRequired(getInt(cursor, "_required", 0));
    form.setSyncStatus(getString(cursor, "_status"));
    form.setAnswers(getString(cursor, "_answers"));
    form.setAnswered(getInt(cursor, "_answered", 0));
    form.setAnsweredAt(getInt(cursor, "_answeredAt", 0));
    form.setVisitId(getLong(cursor, "_visitId", -1));
    // Only 1 counts as true; 0, NULL (read as 0) or any other value gives false.
    form.setSynchronized(getInt(cursor, "_synchronized", 0) == 1);
    form.setServerSuccess(getInt(cursor, "_serverSuccess", 0) == 1);
    return form;
  }
}
