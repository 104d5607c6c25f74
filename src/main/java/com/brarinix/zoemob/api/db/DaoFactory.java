/*
 * Gives out a new FormDao or PlannedVisitDao on each call after checking that a context was
 * passed, since each DAO needs it to reach ZoemobDatabase; a null context throws
 * ZmFactoryAccessDeniedException instead of failing later.
 */
package com.brarinix.zoemob.api.db;

import android.content.Context;

import com.brarinix.zoemob.api.exceptions.ZmFactoryAccessDeniedException;

/**
 * Hands out the form and planned-visit DAOs; without a context there is no database to open.
 */
public final class DaoFactory {

  private DaoFactory() {
  }

  public static FormDao getFormDao(Context context) throws ZmFactoryAccessDeniedException {
    checkContext(context);
    // The context goes to the DAO as given, not swapped for the application context.
    return new FormDao(context);
  }

  public static PlannedVisitDao getPlannedVisitDao(Context context)
    throws ZmFactoryAccessDeniedException {
    checkContext(context);
    return new PlannedVisitDao(context);
  }

  private static void checkContext(Context context) throws ZmFactoryAccessDeniedException {
    if (context == null) {
      throw new ZmFactoryAccessDeniedException("No context to open the database with");
    }
  }
}
