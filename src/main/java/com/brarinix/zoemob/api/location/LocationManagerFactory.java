/*
 * Builds a new LocationManager2 on each call from the application context. Callers outside the
 * package need it because that constructor is package-private.
 */
package com.brarinix.zoemob.api.location;

import android.content.Context;

public final class LocationManagerFactory {

  private LocationManagerFactory() {
  }

  public static LocationManager2 getInstance(Context context) {
    return new LocationManager2(context.getApplicationContext());
  }
}
