/*
 * Declares local storage and server sync for planned visits: inserts with or without commit,
 * lookups by row, plan, foreign or form id, queries by day, time range, company and status,
 * counts, cursors and summaries, and sync calls, some of which take an Android Handler.
 * PlannedVisitStoreImpl implements the storage calls over a PlannedVisitDao and the sync calls
 * over SyncManager.
 */
package com.brarinix.zoemob.api.visit;

import android.database.Cursor;
import android.os.Handler;

import com.brarinix.zoemob.api.db.AppUser;
import com.brarinix.zoemob.api.db.PlannedVisit;
import com.brarinix.zoemob.api.db.PlannedVisitSummary;

import java.util.Calendar;
import java.util.List;

public interface PlannedVisitStore {
  /**
   * Saves a planned visit without committing.
   * @param visit the planned visit to store.
   * @return the result of the insert.
   */
  long insertVisit(PlannedVisit visit);

  List<PlannedVisit> getVisitsForForm(long formId);

  PlannedVisit getVisit(long id);
  List<PlannedVisit> getAllVisits();

  PlannedVisit getVisitByPlanId(long id);

  List<PlannedVisit> getVisitsWhere(String condition);

  List<PlannedVisit> getVisitsWhereAll(String condition, String projection);

  List<PlannedVisit> getVisitsForDay(Calendar day);

  /**
   * Range bounds are int timestamps here, while getVisitsByCompany and getVisitsWithStatus take a
   * long time.
   */
  Cursor getVisitsCursor(int startTime, int endTime, long companyForeignId);

  Cursor getVisitsCursorForCompany(long companyForeignId);

  List<PlannedVisit> getVisitsByCompany(int companyForeignId, long startTime);

  void pushVisit(boolean fullSync, AppUser user, PlannedVisit plannedVisit);

  int countVisitsByCompanyId(long companyForeignId);

  List<PlannedVisit> getVisitsInRange(int startPeriodTimeStamp, int endPeriodTimeStamp);

  List<PlannedVisit> getVisitsForCompanyInRange(long companyForeignId,
                                                int startPeriodTimeStamp, int endPeriodTimeStamp);

  List<PlannedVisitSummary> getVisitSummaries(
    int startPeriodTimeStamp, int endPeriodTimeStamp, long companyForeignId);

  void syncVisitsForDay(boolean fullSync, Calendar date, Handler handler);

  void syncVisit(long foreignId, Handler handler);

  List<PlannedVisitSummary> getVisitSummariesForCompany(int startTime, long companyForeignId);

  /**
   * With commit false this acts like insertVisit(visit); the implementation commits the DAO only
   * when commit is true.
   */
  long insertVisit(PlannedVisit visit, boolean commit);

  int countActiveVisits(int endTime, long companyForeignId);

  List<PlannedVisit> getVisitsWithStatus(long timeStamp, String[] visitStatus);

  List<PlannedVisit> getVisitsWithStatuses(String[] plannedStatuses);

  List<PlannedVisit> getTodayVisits();

  PlannedVisit getVisitByForeignId(long foreignId);

  /**
   * When completedOnly is true only visits with status 'f' or 'foff' count; otherwise the DAO's
   * per-company count is returned.
   */
  int countVisitsForCompany(long companyId, boolean completedOnly);

  void syncAllVisits();

  void clearVisits();

  List<PlannedVisit> getVisitsByStatuses(String[] plannedStatuses);

  /**
   * Same sync as syncVisitsForDay with fullSync false and no Handler.
   */
  void syncVisitsForDayAsync(Calendar date);

  void refreshVisits();

  List<PlannedVisit> getAllVisitsOrdered();

  /**
   * Counts the visits whose status is neither 'p' nor 'w'.
   * @return number of such visits.
   */
  int countPendingVisits();
}
