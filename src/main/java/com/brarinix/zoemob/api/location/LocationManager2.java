/*
 * Wraps the system LocationManager and turns the newest last-known fix among all providers into a
 * LocationRecord timed in seconds.
 */
package com.brarinix.zoemob.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.brarinix.zoemob.api.db.LocationRecord;

/**
 * The locations of the device, as Android's location service knows them.
 */
public final class LocationManager2 {

  private final LocationManager locationManager;

  LocationManager2(Context context) {
    locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
  }

  /**
   * @return the device's last known location: the newest of its providers' last known locations,
   *     or null when it has none or the app may not read it.
   */
  public LocationRecord getLastLocation(String deviceId) {
    Location newest = null;
    try {
      // Every provider is asked, enabled or not, and the fix with the greatest time wins: gps at
      // 1000 ms and network at 2000 ms pick network.
      for (String provider : locationManager.getAllProviders()) {
        Location location = locationManager.getLastKnownLocation(provider);
        if (location != null && (newest == null || location.getTime() > newest.getTime())) {
          newest = location;
        }
      }
    } catch (SecurityException e) {
      return null;
    }
    if (newest == null) {
      return null;
    }
    LocationRecord record = new LocationRecord();
    record.setDeviceId(deviceId);
    record.setLatitude(newest.getLatitude());
    record.setLongitude(newest.getLongitude());
    // Milliseconds become seconds by integer division: 1500 ms gives 1.
    record.setTimestamp((int) (newest.getTime() / 1000));
    return record;
  }
}
