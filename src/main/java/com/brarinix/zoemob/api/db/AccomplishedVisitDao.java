/*
 * Maps AccomplishedVisit objects to and from the accomplished_visits table: insert turns the
 * fields into ContentValues and holds them in the schema until commit(), while the getters query
 * committed rows and turn each cursor row back into a visit through readRecord.
 */
package com.brarinix.zoemob.api.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.List;

/**
 * Data access for the "accomplished_visits" table. A visit from the server keeps the server's id
 * as its id, so that PlannedVisit.getAccomplishedId finds it.
 */
public final class AccomplishedVisitDao extends BaseDao {

  public AccomplishedVisitDao(Context context) {
    super(context);
    tableName = "accomplished_visits";
  }

  /**
   * Held until commit().
   */
  public final long insert(AccomplishedVisit visit) {
    ContentValues values = new ContentValues();
    values.put("_plannedVisitId", visit.getPlannedVisitId());
    values.put("_status", visit.getStatus());
    values.put("_checkinTime", visit.getCheckinTime());
    values.put("_checkoutTime", visit.getCheckoutTime());
    // _id is not among the values; the row id travels as the second argument instead.
    return insertOrUpdate(values, visit.getId());
  }

  public final AccomplishedVisit getById(long id) {
    return readById(id, this::readRecord);
  }

  public final List<AccomplishedVisit> getByStatus(String status) {
    // Ordered by _id, so getByStatus("w") lists the waiting visits lowest id first.
    return readAll(getDatabase().query(tableName, null, "_status = ?", new String[] {status},
      null, null, "_id"), this::readRecord);
  }

  private AccomplishedVisit readRecord(Cursor cursor) {
    AccomplishedVisit visit = new AccomplishedVisit();
    visit.setId(getLong(cursor, "_id", -1));
    visit.setPlannedVisitId(getLong(cursor, "_plannedVisitId", -1));
    visit.setStatus(getString(cursor, "_status"));
    visit.setCheckinTime(getInt(cursor, "_checkinTime", 0));
    visit.setCheckoutTime(getInt(cursor, "_checkoutTime", 0));
    return visit;
  }
}
