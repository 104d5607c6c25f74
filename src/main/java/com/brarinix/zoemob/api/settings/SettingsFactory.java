/*
 * Builds a fresh Settings on every call, always from the application context, so no caller's
 * Activity is kept.
 */
package com.brarinix.zoemob.api.settings;

import android.content.Context;

public final class SettingsFactory {

  private SettingsFactory() {
  }

  public static Settings getInstance(Context context) {
    return new Settings(context.getApplicationContext());
  }
}
