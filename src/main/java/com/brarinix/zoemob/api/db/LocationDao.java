package com.brarinix.zoemob.api.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * Data access for the "locations" table.
 */
public final class LocationDao extends BaseDao {

  public LocationDao(Context context) {
    super(context);
    tableName = "locations";
  }

  /**
   * Held until commit().
   */
  public final long insert(LocationRecord location) {
    ContentValues values = new ContentValues();
    values.put("_deviceId", location.getDeviceId());
    values.put("_latitude", location.getLatitude());
    values.put("_longitude", location.getLongitude());
    values.put("_timestamp", location.getTimestamp());
    return insertOrUpdate(values, location.getId());
  }

  /**
   * The device's location with the latest timestamp, or null.
   */
  public final LocationRecord getLast(String deviceId) {
    return readFirst(getDatabase().query(tableName, null, "_deviceId = ?",
      new String[] {String.valueOf(deviceId)}, null, null, "_timestamp DESC, _id DESC", "1"),
      this::readRecord);
  }

  private LocationRecord readRecord(Cursor cursor) {
    LocationRecord location = new LocationRecord();
    location.setId(getLong(cursor, "_id", -1));
    location.setDeviceId(getString(cursor, "_deviceId"));
    location.setLatitude(getDouble(cursor, "_latitude"));
    location.setLongitude(getDouble(cursor, "_longitude"));
    location.setTimestamp(getInt(cursor, "_timestamp", 0));
    return location;
  }
}
