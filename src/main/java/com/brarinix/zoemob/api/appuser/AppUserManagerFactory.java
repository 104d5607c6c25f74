/*
 * Builds a fresh AppUserManager on every call, giving it the application context rather than the
 * caller's own.
 */
package com.brarinix.zoemob.api.appuser;

import android.content.Context;

public final class AppUserManagerFactory {

  private AppUserManagerFactory() {
  }

  public static AppUserManager getInstance(Context context) {
    return new AppUserManager(context.getApplicationContext());
  }
}
