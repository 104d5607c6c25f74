/*
 * Builds a fresh CompanyManager on every call, giving it the application context rather than the
 * caller's own.
 */
package com.brarinix.zoemob.api.company;

import android.content.Context;

public final class CompanyManagerFactory {

  private CompanyManagerFactory() {
  }

  public static CompanyManager getInstance(Context context) {
    return new CompanyManager(context.getApplicationContext());
  }
}
