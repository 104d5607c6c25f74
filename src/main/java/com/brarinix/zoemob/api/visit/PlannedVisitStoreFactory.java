/*
 * Returns a new PlannedVisitStoreImpl on every call, built on the application context so that no
 * Activity is retained.
 */
package com.brarinix.zoemob.api.visit;

import android.content.Context;

/**
 * Gives the planned-visit storage (PlannedVisitStore) of the app.
 */
public final class PlannedVisitStoreFactory {

  private PlannedVisitStoreFactory() {
  }

  public static PlannedVisitStore getInstance(Context context) {
    return new PlannedVisitStoreImpl(context.getApplicationContext());
  }
}
