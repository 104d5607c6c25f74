/*
 * Holds a device's position at a timestamp counted in whole seconds, with coordinates that may be
 * null. getCoordinates gives a Maps LatLng only when both coordinates are set, and toLocation
 * builds an Android Location with the time in milliseconds.
 */
package com.brarinix.zoemob.api.db;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

/**
 * A location of a device at a time (seconds).
 */
public final class LocationRecord {

  private String deviceId = null;
  private Double latitude = null;
  private Double longitude = null;
  /**
   * Seconds in an int. toLocation multiplies by 1000L, so the product is computed as a long:
   * 1700000000 becomes 1700000000000 ms without int overflow.
   */
  private int timestamp = 0;

  public final String getDeviceId() {
    return deviceId;
  }

  public final void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }

  public final Double getLatitude() {
    return latitude;
  }

  public final void setLatitude(Double latitude) {
    this.latitude = latitude;
  }

  public final Double getLongitude() {
    return longitude;
  }

  public final void setLongitude(Double longitude) {
    this.longitude = longitude;
  }

  public final int getTimestamp() {
    return timestamp;
  }

  public final void setTimestamp(int timestamp) {
    this.timestamp = timestamp;
  }

  /**
   * @return the coordinates, or null when latitude or longitude is missing.
   */
  public final LatLng getCoordinates() {
    return latitude == null || longitude == null ? null : new LatLng(latitude, longitude);
  }

  public final Location toLocation() {
    // The string given here only labels the Location's provider; no provider is queried.
    Location location = new Location("zoemob");
    location.setLatitude(latitude);
    location.setLongitude(longitude);
    location.setTime(timestamp * 1000L);
    return location;
  }
}
