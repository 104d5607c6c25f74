/*
 * Reads accomplished visits through AccomplishedVisitDao and refreshes them from the server.
 * syncAccomplishedVisits fetches a JSON array, inserts each element as a visit, commits them
 * together and announces the end on EventBus. Each call creates and opens its own DAO, and the
 * repository keeps only the application context.
 */
package com.brarinix.zoemob.api.repository;

import android.content.Context;

import com.brarinix.zoemob.api.db.AccomplishedVisit;
import com.brarinix.zoemob.api.db.AccomplishedVisitDao;
import com.brarinix.zoemob.api.events.AccomplishedVisitsSyncEvent;
import com.brarinix.zoemob.api.sync.ServerConnection;
import com.brarinix.zoemob.api.util.Logger;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The accomplished visits: stored ones, and their sync with the server.
 */
public final class VisitRepository {

  private final Context context;

  private VisitRepository(Context context) {
    this.context = context;
  }

  public static VisitRepository getInstance(Context context) {
    return new VisitRepository(context.getApplicationContext());
  }

  /**
   * @return the accomplished visit of that id, or null when it is not stored.
   */
  public AccomplishedVisit getAccomplishedVisit(long id) {
    AccomplishedVisitDao accomplishedVisitDao = new AccomplishedVisitDao(context);
    accomplishedVisitDao.open();
    return accomplishedVisitDao.getById(id);
  }

  /**
   * Fetches the accomplished visits checked in within [from, to] (seconds) from the server
   * ({id, plannedVisitId, status, checkinTime, checkoutTime} each), stores them under the server's
   * ids and posts AccomplishedVisitsSyncEvent, also when the sync failed (that is logged).
   */
  public void syncAccomplishedVisits(int from, int to) {
    try {
      // The whole response body must be a JSON array. Anything else throws JSONException and ends
      // the sync before commit is reached.
      JSONArray visits = new JSONArray(new ServerConnection(context).request("GET",
        "/accomplished-visits?from=" + from + "&to=" + to, null));
      AccomplishedVisitDao accomplishedVisitDao = new AccomplishedVisitDao(context);
      accomplishedVisitDao.open();
      for (int i = 0; i < visits.length(); i++) {
        JSONObject json = visits.getJSONObject(i);
        AccomplishedVisit visit = new AccomplishedVisit();
        // getLong makes id mandatory. An element without it aborts the loop, and the visits
        // inserted before it are left uncommitted.
        visit.setId(json.getLong("id"));
        // Missing optional fields fall back to -1, null and 0.
        visit.setPlannedVisitId(json.optLong("plannedVisitId", -1));
        visit.setStatus(json.optString("status", null));
        visit.setCheckinTime(json.optInt("checkinTime", 0));
        visit.setCheckoutTime(json.optInt("checkoutTime", 0));
        accomplishedVisitDao.insert(visit);
      }
      // A single commit after the loop writes all fetched visits at once, rather than one write
      // per element.
      accomplishedVisitDao.commit();
    } catch (Exception e) {
      Logger.error(getClass().getName(), "Error to sync the accomplished visits: " + e);
    }
    // Posted outside the try, so subscribers hear of every attempt, with no result attached.
    EventBus.getDefault().post(new AccomplishedVisitsSyncEvent());
  }
}
