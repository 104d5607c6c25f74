/*
 * Checks PlannedVisitStore against the application's database under Robolectric: each test stores
 * a few visits, then reads them back through the store's queries, counts and cursors. visit()
 * builds visits with only foreign id, company, status and start time set. foreignIds() and
 * summary() turn results into an ordered id list or "status=count" text, so a whole result can be
 * compared at once. An insert without the second argument is held and becomes readable only once
 * an insert with true is made, so every test ends its setup with such an insert. All times are
 * epoch seconds around DAY and NEXT_DAY.
 */
package com.brarinix.zoemob.api.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import com.brarinix.zoemob.api.db.PlannedVisit;
import com.brarinix.zoemob.api.db.PlannedVisitSummary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlannedVisitStoreTest {

  // 2024-03-10 and 2024-03-11, 00:00 UTC, in seconds
  private static final int DAY = 1710028800;
  /**
   * NEXT_DAY - DAY is 86400, one whole day; range queries take DAY and leave out NEXT_DAY.
   */
  private static final int NEXT_DAY = 1710115200;

  private PlannedVisitStore store;

  @Before
  public void setUp() {
    // Every test expects an empty store at start: getAllVisits in the second test returns only the
    // rows that test committed.
    store = PlannedVisitStoreFactory.getInstance(RuntimeEnvironment.getApplication());
  }

  private static PlannedVisit visit(long foreignId, long company, String status, int start) {
    PlannedVisit visit = new PlannedVisit();
    visit.setForeignId(foreignId);
    visit.setCompanyForeignId(company);
    visit.setStatus(status);
    visit.setStartTime(start);
    return visit;
  }

  private static List<Long> foreignIds(List<PlannedVisit> visits) {
    List<Long> ids = new ArrayList<>();
    for (PlannedVisit visit : visits) {
      ids.add(visit.getForeignId());
    }
    return ids;
  }

  private static String summary(List<PlannedVisitSummary> summaries) {
    StringBuilder text = new StringBuilder();
    for (PlannedVisitSummary summary : summaries) {
      text.append(summary.getStatus()).append('=').append(summary.getCount()).append(' ');
    }
    // trim drops the trailing space, so two summaries give "p=1 s=1".
    return text.toString().trim();
  }

  @Test
  public void storesAndQueriesPlannedVisits() {
    PlannedVisit first = visit(101, 5, "s", DAY + 3600);
    first.setPlanId(9);
    first.setFormId(33);
    long firstId = store.insertVisit(first);
    // The one-argument insert has already returned an id, but the row cannot be read yet; the
    // insert with true just below makes both rows visible, as the assertions after it show.
    assertNull(store.getVisit(firstId));
    long secondId = store.insertVisit(visit(102, 5, "p", DAY + 7200), true);
    store.insertVisit(visit(103, 6, "c", NEXT_DAY), true);

    assertEquals(101, store.getVisit(firstId).getForeignId());
    assertEquals(firstId, store.getVisitByPlanId(9).getId());
    assertEquals(secondId, store.getVisitByForeignId(102).getId());
    assertEquals(Arrays.asList(101L), foreignIds(store.getVisitsForForm(33)));
    Calendar afternoon = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    // 15:00 UTC on DAY, so the day runs from DAY to NEXT_DAY: 101 (DAY + 3600) and 102 (DAY +
    // 7200) fall inside, and 103 at NEXT_DAY does not.
    afternoon.setTimeInMillis((DAY + 15 * 3600) * 1000L);
    assertEquals(Arrays.asList(101L, 102L), foreignIds(store.getVisitsForDay(afternoon)));
    assertEquals(Arrays.asList(101L, 102L), foreignIds(store.getVisitsInRange(DAY, NEXT_DAY)));
    // The end is exclusive, so NEXT_DAY + 1 is needed to take in 103, which starts exactly at
    // NEXT_DAY.
    assertEquals(Arrays.asList(103L),
      foreignIds(store.getVisitsForCompanyInRange(6, DAY, NEXT_DAY + 1)));
    assertEquals(Arrays.asList(101L, 102L), foreignIds(store.getVisitsByCompany(5, DAY)));
    Cursor cursor = store.getVisitsCursor(DAY, NEXT_DAY, 5);
    assertEquals(2, cursor.getCount());
    // Each cursor is closed after counting, before the next one is opened.
    cursor.close();
    cursor = store.getVisitsCursorForCompany(6);
    assertEquals(1, cursor.getCount());
    cursor.close();
    // Summaries are grouped by status and come out with p before s, although the s visit was
    // stored first.
    assertEquals("p=1 s=1", summary(store.getVisitSummaries(DAY, NEXT_DAY, 5)));
    assertEquals("c=1", summary(store.getVisitSummariesForCompany(DAY, 6)));
    assertEquals(2, store.countVisitsByCompanyId(5));
    assertEquals(1, store.countActiveVisits(NEXT_DAY, 5));
    assertEquals(2, store.countPendingVisits());
  }

  @Test
  public void heldInsertsWaitForCommitAndAForeignIdKeepsOneRow() {
    store.insertVisit(visit(1, 5, "p", DAY));
    // refreshVisits drops the held insert of foreign id 1, so only the committed foreign id 2 is
    // left.
    store.refreshVisits();
    store.insertVisit(visit(2, 5, "p", DAY), true);
    assertEquals(Arrays.asList(2L), foreignIds(store.getAllVisits()));

    long id = store.getVisitByForeignId(2).getId();
    // Inserting foreign id 2 again returns the existing row's id and overwrites its status instead
    // of adding a row.
    assertEquals(id, store.insertVisit(visit(2, 5, "s", DAY), true));
    store.insertVisit(visit(3, 5, "p", DAY));
    // A held insert and a committed insert of foreign id 3 also end in one row, which carries the
    // later status c.
    store.insertVisit(visit(3, 5, "c", DAY), true);
    assertEquals(Arrays.asList(2L, 3L), foreignIds(store.getAllVisits()));
    assertEquals("s", store.getVisitByForeignId(2).getStatus());
    assertEquals("c", store.getVisitByForeignId(3).getStatus());
  }

  @Test
  public void dayAndRangeTakeTheStartAndLeaveOutTheEnd() {
    store.insertVisit(visit(1, 5, "p", DAY - 1));
    store.insertVisit(visit(2, 5, "p", DAY));
    store.insertVisit(visit(3, 5, "p", NEXT_DAY - 1));
    store.insertVisit(visit(4, 5, "p", NEXT_DAY), true);

    // DAY + 2 h UTC is 23:00 of the previous day in GMT-03:00, so the day runs from DAY - 21 h to
    // DAY + 3 h: visits 1 (DAY - 1) and 2 (DAY) fall inside, 3 (NEXT_DAY - 1) does not.
    Calendar lateEvening = Calendar.getInstance(TimeZone.getTimeZone("GMT-03:00"));
    lateEvening.setTimeInMillis((DAY + 2 * 3600) * 1000L);
    assertEquals(Arrays.asList(1L, 2L), foreignIds(store.getVisitsForDay(lateEvening)));
    assertEquals(Arrays.asList(2L, 3L), foreignIds(store.getVisitsInRange(DAY, NEXT_DAY)));
    assertEquals(Arrays.asList(2L, 3L), foreignIds(store.getVisitsForCompanyInRange(5, DAY, NEXT_DAY)));
    // getVisitsByCompany takes visits from DAY on with no end, so 4 at NEXT_DAY is included and 1
    // at DAY - 1 is not.
    assertEquals(Arrays.asList(2L, 3L, 4L), foreignIds(store.getVisitsByCompany(5, DAY)));
    assertEquals("p=2", summary(store.getVisitSummaries(DAY, NEXT_DAY, 5)));
  }

  @Test
  public void countsFollowStatusTimeAndCompany() {
    store.insertVisit(visit(1, 5, "s", DAY));
    store.insertVisit(visit(2, 5, "soff", DAY));
    store.insertVisit(visit(3, 5, "s", NEXT_DAY));
    store.insertVisit(visit(4, 6, "s", DAY));
    store.insertVisit(visit(5, 5, "c", DAY));
    store.insertVisit(visit(6, 5, "p", DAY));
    store.insertVisit(visit(7, 5, "w", DAY));
    store.insertVisit(visit(9, 5, "f", DAY));
    store.insertVisit(visit(10, 5, "foff", DAY));
    store.insertVisit(visit(11, 6, "f", DAY));
    // The last insert commits all the held rows and also stores a visit whose status is null.
    store.insertVisit(visit(8, 5, null, DAY), true);

    assertEquals(2, store.countActiveVisits(NEXT_DAY, 5));
    assertEquals(8, store.countPendingVisits());
    // All nine rows of company 5 count whatever their status or time; the two company 6 rows never
    // count.
    assertEquals(9, store.countVisitsByCompanyId(5));
    assertEquals(9, store.countVisitsForCompany(5, false));
    assertEquals(2, store.countVisitsForCompany(5, true));
  }

  @Test
  public void statusQueriesAndProjection() {
    store.insertVisit(visit(1, 5, "s", DAY - 1));
    store.insertVisit(visit(2, 5, "c", NEXT_DAY));
    store.insertVisit(visit(3, 6, "s", DAY));
    store.insertVisit(visit(4, 5, "p", DAY), true);

    String[] statuses = {"s", "c"};
    // Only matching statuses from DAY on, ordered by start time: 1 at DAY - 1 is left out, and 3
    // (DAY) comes before 2 (NEXT_DAY).
    assertEquals(Arrays.asList(3L, 2L), foreignIds(store.getVisitsWithStatus(DAY, statuses)));
    assertEquals(Arrays.asList(1L, 3L, 2L), foreignIds(store.getVisitsWithStatuses(statuses)));
    assertEquals(Arrays.asList(1L, 3L, 2L), foreignIds(store.getVisitsByStatuses(statuses)));
    // 3 and 4 share start time DAY and keep the order they were inserted in.
    assertEquals(Arrays.asList(1L, 3L, 4L, 2L), foreignIds(store.getAllVisitsOrdered()));
    // The argument is raw selection text over the store's column names.
    assertEquals(Arrays.asList(1L, 4L, 2L), foreignIds(store.getVisitsWhere("_companyForeignId = 5")));
    List<PlannedVisit> projected = store.getVisitsWhereAll("_foreignId = 3", "_foreignId, _status");
    assertEquals("s", projected.get(0).getStatus());
    // A column left out of the projection reads back as -1 on the visit.
    assertEquals(-1, projected.get(0).getCompanyForeignId());
  }
}
