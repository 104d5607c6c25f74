/*
 * Implements PlannedVisitStore by fetching a PlannedVisitDao from DaoFactory for each storage
 * call, opening it, and either forwarding to a DAO query or building a selection string for a
 * count. The sync and push methods instead call the SyncManager instance for the stored Context,
 * then log and swallow any exception, so callers get no result or error back from them. The stored
 * Context is the only state. Day-based queries turn a Calendar into an int start-of-day timestamp
 * and a window one day long.
 */
package com.brarinix.zoemob.api.visit;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.brarinix.zoemob.api.util.DateUtils;
import com.brarinix.zoemob.api.util.Logger;
import com.brarinix.zoemob.api.db.AppUser;
import com.brarinix.zoemob.api.db.DaoFactory;
import com.brarinix.zoemob.api.db.PlannedVisit;
import com.brarinix.zoemob.api.db.PlannedVisitDao;
import com.brarinix.zoemob.api.db.PlannedVisitSummary;
import com.brarinix.zoemob.api.exceptions.ZmFactoryAccessDeniedException;
import com.brarinix.zoemob.api.sync.SyncManager;

import java.util.Calendar;
import java.util.List;

final class PlannedVisitStoreImpl implements PlannedVisitStore {

  /**
   * Passed to DaoFactory for every DAO lookup and to SyncManager.getInstance for every sync call.
   */
  private Context context;

  public PlannedVisitStoreImpl(Context contextApp) {
    this.context = contextApp;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void clearVisits() {
    PlannedVisitDao plannedVisitDao = getPlannedVisitDao();

    plannedVisitDao.open();

    plannedVisitDao.commit();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int countPendingVisits() {
    PlannedVisitDao plannedVisitDao = getPlannedVisitDao();
    plannedVisitDao.open();

    String selection = "_status != 'p' "
      + " AND _status != 'w' ";

    return plannedVisitDao.countWhere(selection);
  }

  @Override
  public long insertVisit(PlannedVisit visit) {
    // Delegates with commit false, so the row goes through the DAO insert with no commit call.
    return insertVisit(visit, false);
  }

  @Override
  public long insertVisit(PlannedVisit visit, boolean commit) {
    PlannedVisitDao plannedVisitDao = getPlannedVisitDao();
    plannedVisitDao.open();
    // The insert result is returned whether or not a commit follows.
    long result = plannedVisitDao.insert(visit);
    // Commit runs only on request, so a caller can insert several visits and commit once.
    if (commit) {
      plannedVisitDao.commit();
    }
    return result;
  }

  @Override
  public PlannedVisit getVisit(long id) {
    PlannedVisitDao plannedVisitDao = getPlannedVisitDao();
    plannedVisitDao.open();
    return plannedVisitDao.getById(id);
  }

  @Override
  public PlannedVisit getVisitByPlanId(long id) {
    PlannedVisitDao plannedVisitDao = getPlannedVisitDao();
    plannedVisitDao.open();
    return plannedVisitDao.getByPlanId(id);
  }

  @Override
  public PlannedVisit getVisitByForeignId(long id) {
    PlannedVisitDao plannedVisitDao = getPlannedVisitDao();
    plannedVisitDao.open();
    return plannedVisitDao.getByForeignId(id);
  }

  @Override
  public List<PlannedVisit> getAllVisits() {
    PlannedVisitDao plannedVisitDao = getPlannedVisitDao();
    plannedVisitDao.open();
    return plannedVisitDao.getAll();
  }

  @Override
  public List<PlannedVisit> getVisitsForForm(long formId) {
    PlannedVisitDao plannedVisitDao = getPlannedVisitDao();
    plannedVisitDao.open();
    return plannedVisitDao.getByFormId(formId);
  }

  @Override
  public int countVisitsByCompanyId(long companyForeignId) {
    PlannedVisitDao plannedVisitDao = getPlannedVisitDao();
    plannedVisitDao.open();

    // Built from the numeric id with no bound arguments; for id 42 the text is _companyForeignId =
    // 42.
    String selection = "_companyForeignId = " + companyForeignId;

    return plannedVisitDao.count(selection, null);
  }

  @Override
  public List<PlannedVisit> getVisitsForDay(Calendar day) {
    // DateUtils gives the day's start as an int timestamp; the code adds 60 * 60 * 24 = 86,400,
    // one day counted in seconds, so a start of 1,000,000 gives an end of 1,086,400.
    int startPeriodTimeStamp = DateUtils.getStartOfDay(day);
    int addSecondsInDay = 60 * 60 * 24;
    int endPeriodTimeStamp = addSecondsInDay + startPeriodTimeStamp;

    PlannedVisitDao plannedVisitDao = getPlannedVisitDao();
    plannedVisitDao.open();
    return plannedVisitDao.getInRange(startPeriodTimeStamp, endPeriodTimeStamp);
  }

  @Override
  public List<PlannedVisit> getVisitsInRange(int startPeriodTimeStamp, int endPeriodTimeStamp) {
    PlannedVisitDao plannedVisitDao = getPlannedVisitDao();
    plannedVisitDao.open();
    return plannedVisitDao.getInRange(startPeriodTimeStamp, endPeriodTimeStamp);
  }

  @Override
  public List<PlannedVisit> getVisitsForCompanyInRange(long companyForeignId,
                                                       int startPeriodTimeStamp, int endPeriodTimeStamp) {
    PlannedVisitDao plannedVisitDao = getPlannedVisitDao();
    plannedVisitDao.open();
    return plannedVisitDao.getForCompanyInRange(companyForeignId, startPeriodTimeStamp, endPeriodTimeStamp);
  }

  @Override
  public List<PlannedVisit> getVisitsByCompany(int companyForeignId, long startTime) {
    PlannedVisitDao plannedVisitDao = getPlannedVisitDao();
    plannedVisitDao.open();
    return plannedVisitDao.getByCompany(companyForeignId, startTime);
  }

  @Override
  public int countActiveVisits(int endTime, long companyForeignId) {
    PlannedVisitDao plannedVisitDao = getPlannedVisitDao();
    plannedVisitDao.open();

    // The parentheses keep the OR inside the status test; without them SQL's AND would bind first
    // and every 'soff' visit would count regardless of time or company. For endTime 5000 and
    // company 3, a visit with status 's', start 4000 and company 3 counts; one starting at 5000
    // does not, since the test is strictly less than.
    String selection = "(_status = 's' "
                      + " OR _status = 'soff' ) "
                      + " AND _startTime < " + endTime
                      + " AND _companyForeignId = " + companyForeignId;

    return plannedVisitDao.countWhere(selection);
  }

  @Override
  public List<PlannedVisit> getVisitsWhere(String condition) {
    PlannedVisitDao plannedVisitDao = getPlannedVisitDao();
    plannedVisitDao.open();
    // Passes a null projection, unlike getVisitsWhereAll, which forwards the caller's projection
    // to the same DAO method.
    return plannedVisitDao.getWhere(condition, null);
  }

  @Override
  public List<PlannedVisit> getVisitsWhereAll(String condition, String projection) {
    PlannedVisitDao plannedVisitDao = getPlannedVisitDao();
    plannedVisitDao.open();
    return plannedVisitDao.getWhere(condition, projection);
  }

  @Override
  public List<PlannedVisitSummary> getVisitSummaries(int startPeriodTimeStamp,
                                                     int endPeriodTimeStamp, long companyForeignId) {
    PlannedVisitDao plannedVisitDao = getPlannedVisitDao();
    plannedVisitDao.open();
    return plannedVisitDao.getSummaries(startPeriodTimeStamp, endPeriodTimeStamp,
                             companyForeignId);
  }

  @Override
  public List<PlannedVisitSummary> getVisitSummariesForCompany(int startTime, long companyForeignId) {
    PlannedVisitDao plannedVisitDao = getPlannedVisitDao();
    plannedVisitDao.open();
    return plannedVisitDao.getSummariesForCompany(startTime, companyForeignId);
  }

  @Override
  public Cursor getVisitsCursor(int startPeriodTimeStamp, int endPeriodTimeStamp, long companyForeignId) {
    PlannedVisitDao plannedVisitDao = getPlannedVisitDao();
    plannedVisitDao.open();
    return plannedVisitDao.getCursor(startPeriodTimeStamp, endPeriodTimeStamp,
                               companyForeignId);
  }

  @Override
  public List<PlannedVisit> getVisitsWithStatus(long timeStamp, String[] statuses) {
    PlannedVisitDao plannedVisitDao = getPlannedVisitDao();
    plannedVisitDao.open();
    return plannedVisitDao.getWithStatus(timeStamp, statuses);
  }

  @Override
  public List<PlannedVisit> getVisitsWithStatuses(String[] statuses) {
    PlannedVisitDao plannedVisitDao = getPlannedVisitDao();
    plannedVisitDao.open();
    return plannedVisitDao.getWithStatuses(statuses);
  }

  @Override
  public List<PlannedVisit> getTodayVisits() {
    Calendar oCal = Calendar.getInstance();
    // Sets the Calendar to the current time, then reuses getVisitsForDay, so the window runs from
    // the start of today for one day.
    oCal.setTimeInMillis(System.currentTimeMillis());
    List<PlannedVisit> todayItinerary = getVisitsForDay(oCal);
    return todayItinerary;
  }

  /**
   * Catches only ZmFactoryAccessDeniedException, logging it and returning null as the DAO; other
   * exceptions from the factory propagate to the caller.
   */
  private PlannedVisitDao getPlannedVisitDao() {
    PlannedVisitDao plannedVisitDao;
    try {
      plannedVisitDao = DaoFactory.getPlannedVisitDao(context);
    } catch (ZmFactoryAccessDeniedException e) {
      plannedVisitDao = null;
      Logger.error(getClass().getName(), "Could not get DAO from factory");
    }

    return plannedVisitDao;
  }

  @Override
  public void pushVisit(boolean fullSync, AppUser currentUser, PlannedVisit plannedVisit) {
    try {
      // Any exception from the push is logged and swallowed; the method returns normally either
      // way.
      SyncManager.getInstance(context).pushPlannedVisit(fullSync, currentUser, plannedVisit);
    } catch (Exception e) {
      Logger.error(getClass().getName(), "Error to make sync Planned Visits.");
    }
  }

  @Override
  public List<PlannedVisit> getVisitsByStatuses(String[] statuses) {
    PlannedVisitDao plannedVisitDao = getPlannedVisitDao();
    plannedVisitDao.open();
    return plannedVisitDao.getByStatuses(statuses);
  }

  @Override
  public List<PlannedVisit> getAllVisitsOrdered() {
    PlannedVisitDao plannedVisitDao = getPlannedVisitDao();
    plannedVisitDao.open();
    return plannedVisitDao.getAllOrdered();
  }

  @Override
  public Cursor getVisitsCursorForCompany(long companyForeignId) {
    PlannedVisitDao plannedVisitDao = getPlannedVisitDao();
    plannedVisitDao.open();
    return plannedVisitDao.getCursorForCompany(companyForeignId);
  }

  @Override
  public void syncAllVisits() {
    try {
      // Delegates to SyncManager.syncCheckins; a failure is only logged.
      SyncManager.getInstance(context).syncCheckins();
    } catch (Exception e) {
      Logger.error(getClass().getName(), "Error to sync the chekins, in and out!");
    }
  }

  @Override
  public void syncVisitsForDay(boolean fullSync, Calendar date, Handler handler) {
    try {
      // fullSync, date and handler pass to SyncManager unchanged; errors are logged, not rethrown.
      SyncManager.getInstance(context).syncPlannedVisits(fullSync, date, handler);
    } catch (Exception e) {
      Logger.error(getClass().getName(), "Error to make sync Planned Visits.");
    }
  }

  @Override
  public void syncVisit(long foreignId, Handler handler) {
    try {
      // Syncs a single visit by its foreign id; failures are logged and swallowed.
      SyncManager.getInstance(context).syncPlannedVisit(foreignId, handler);
    } catch (Exception e) {
      Logger.error(getClass().getName(), "Error to make sync Planned Visits.");
    }
  }

  @Override
  public int countVisitsForCompany(long companyId, boolean completedOnly) {
    PlannedVisitDao plannedVisitDao = getPlannedVisitDao();
    plannedVisitDao.open();
    if (completedOnly) {
      // The id is bound through the ? placeholder as a string, rather than concatenated into the
      // selection.
      return plannedVisitDao.count("_companyForeignId = ? AND _status IN ('f', 'foff')",
        new String[] {String.valueOf(companyId)});
    }
    // Without completedOnly the result is whatever the DAO's countForCompany returns for this id.
    return plannedVisitDao.countForCompany(companyId);
  }

  @Override
  public void refreshVisits() {
    PlannedVisitDao plannedVisitDao = getPlannedVisitDao();
    plannedVisitDao.open();
    // The DAO must be open before it is refreshed.
    plannedVisitDao.refresh();
  }

  @Override
  public void syncVisitsForDayAsync(Calendar date) {
    try {
      // Passes fullSync false and a null Handler, so this sync has no Handler to report to.
      SyncManager.getInstance(context).syncPlannedVisits(false, date, null);
    } catch (Exception e) {
      Logger.error(getClass().getName(), "Error to make sync Planned Visits.");
    }
  }
}
