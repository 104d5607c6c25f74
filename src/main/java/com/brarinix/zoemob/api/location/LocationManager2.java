package com.brarinix.zoemob.api.location;

import android.content.Context;

import com.brarinix.zoemob.api.db.LocationDao;
import com.brarinix.zoemob.api.db.LocationRecord;

/**
 * The stored locations of the devices.
 */
public final class LocationManager2 {

  private final LocationDao locationDao;

  LocationManager2(Context context) {
    locationDao = new LocationDao(context);
  }

  /**
   * @return the device's last known location (latest timestamp), or null when none is stored.
   */
  public LocationRecord getLastLocation(String deviceId) {
    locationDao.open();
    return locationDao.getLast(deviceId);
  }
}
