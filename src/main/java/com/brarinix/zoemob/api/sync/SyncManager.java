package com.brarinix.zoemob.api.sync;

import android.content.Context;
import android.os.Handler;

import com.brarinix.zoemob.api.db.AppUser;
import com.brarinix.zoemob.api.db.PlannedVisit;

import java.util.Calendar;

/**
 * Sync of planned visits and check-ins with the server. Declarations only: the sync with the
 * server fills them.
 */
public final class SyncManager {

  private final Context context;

  private SyncManager(Context context) {
    this.context = context;
  }

  public static SyncManager getInstance(Context context) {
    return new SyncManager(context.getApplicationContext());
  }

  /**
   * Fetches the signed-in company's visits of the day, stores them, then tells the handler.
   */
  public void syncPlannedVisits(boolean fullSync, Calendar day, Handler handler) {
  }

  /**
   * Fetches and stores one visit, then tells the handler.
   */
  public void syncPlannedVisit(long foreignId, Handler handler) {
  }

  /**
   * Sends one visit.
   */
  public void pushPlannedVisit(boolean fullSync, AppUser user, PlannedVisit visit) {
  }

  /**
   * Sends the accomplished visits waiting to be sent, then posts SyncRequestEvent 3 (done) or 4
   * (failed).
   */
  public void syncCheckins() {
  }
}
