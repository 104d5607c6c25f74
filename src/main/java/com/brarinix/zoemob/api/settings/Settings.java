/*
 * Reads and writes string settings in the private preferences file "zoemob_settings"; a missing
 * key reads as null, and setString uses apply, so later reads see the new value at once while the
 * disk write finishes in the background.
 */
package com.brarinix.zoemob.api.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value settings of the app (e.g. "deviceId", "serverUrl"), kept in SharedPreferences.
 */
public final class Settings {

  private final SharedPreferences preferences;

  Settings(Context context) {
    preferences = context.getSharedPreferences("zoemob_settings", Context.MODE_PRIVATE);
  }

  /**
   * @return the stored value, or null when the key was never set.
   */
  public String getString(String key) {
    return preferences.getString(key, null);
  }

  public void setString(String key, String value) {
    preferences.edit().putString(key, value).apply();
  }
}
