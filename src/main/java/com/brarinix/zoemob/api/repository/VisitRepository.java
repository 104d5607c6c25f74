package com.brarinix.zoemob.api.repository;

import android.content.Context;

import com.brarinix.zoemob.api.db.AccomplishedVisit;
import com.brarinix.zoemob.api.db.AccomplishedVisitDao;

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
   * Fetches the accomplished visits of [from, to] (seconds) from the server, stores them and
   * posts AccomplishedVisitsSyncEvent. Declaration only: the sync with the server fills it.
   */
  public void syncAccomplishedVisits(int from, int to) {
  }
}
