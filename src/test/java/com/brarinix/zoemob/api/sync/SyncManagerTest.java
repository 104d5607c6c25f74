/*
 * One end-to-end test drives PlannedVisitStore against a StandInServer seeded with three planned
 * visits. It covers syncing a day, syncing one visit, pushing a visit's status, sending check-ins,
 * and how the store behaves once the server stops. Setup stores the server URL in settings and
 * signs in an account of company 7, since the day sync keeps only that company's visits. The visit
 * list grows across the steps, so later counts depend on the earlier syncs.
 */
package com.brarinix.zoemob.api.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brarinix.zoemob.api.account.AccountManagerFactory;
import com.brarinix.zoemob.api.company.CompanyManagerFactory;
import com.brarinix.zoemob.api.db.AccomplishedVisit;
import com.brarinix.zoemob.api.db.AccomplishedVisitDao;
import com.brarinix.zoemob.api.db.Account;
import com.brarinix.zoemob.api.db.AppUser;
import com.brarinix.zoemob.api.db.Company;
import com.brarinix.zoemob.api.db.PlannedVisit;
import com.brarinix.zoemob.api.settings.SettingsFactory;
import com.brarinix.zoemob.api.visit.PlannedVisitStore;
import com.brarinix.zoemob.api.visit.PlannedVisitStoreFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Calendar;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest {

  // Times are seconds after today's midnight: 203 starts tomorrow at 10:00.
  private static final String SEED = "{\"plannedVisits\": ["
    + "{\"id\": 201, \"companyId\": 7, \"status\": \"p\", \"startTime\": 36000},"
    + "{\"id\": 202, \"companyId\": 8, \"status\": \"p\", \"startTime\": 39600},"
    + "{\"id\": 203, \"companyId\": 7, \"status\": \"p\", \"startTime\": 122400}]}";

  @Test
  public void storeSyncsVisitsAndCheckinsWithTheServer() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    StandInServer server = StandInServer.start(SEED, 0);
    SettingsFactory.getInstance(context).setString("serverUrl", server.getUrl());
    Company company = new Company();
    company.setCompanyId(7);
    Account account = new Account();
    // The account takes the local id returned by saving the company, not the 7 itself.
    account.setCompanyId(CompanyManagerFactory.getInstance(context).save(company));
    AccountManagerFactory.getInstance(context).save(account);
    PlannedVisitStore store = PlannedVisitStoreFactory.getInstance(context);

    // The day sync fetches the signed-in company's visits of that day only.
    final int[] messages = {0};
    // Counts each message delivered; the callback returns true because the count is already
    // positive after the increment.
    Handler handler = new Handler(Looper.getMainLooper(), message -> ++messages[0] > 0);
    store.syncVisitsForDay(true, Calendar.getInstance(), handler);
    // Runs the message posted to the main looper so that the count is taken after it arrives.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, messages[0]);
    List<PlannedVisit> today = store.getTodayVisits();
    // Visit 202 belongs to company 8, so only 201 is stored for today.
    assertEquals(1, today.size());
    assertEquals(201, today.get(0).getForeignId());
    Calendar tomorrow = Calendar.getInstance();
    tomorrow.add(Calendar.DAY_OF_MONTH, 1);
    // The next line expects visit 203 to be stored as soon as this call returns.
    store.syncVisitsForDayAsync(tomorrow);
    assertNotNull(store.getVisitByForeignId(203));
    // Fetching by id stores 202 even though its company differs.
    store.syncVisit(202, null);
    assertNotNull(store.getVisitByForeignId(202));
    // Syncing today again adds nothing, so there are still three visits.
    store.syncVisitsForDay(true, Calendar.getInstance(), null);
    assertEquals(3, store.getAllVisits().size());

    PlannedVisit visit = today.get(0);
    visit.setStatus("s");
    AppUser user = new AppUser();
    user.setId(5);
    // After the push, the server's copy of 201 holds the new status "s" and sentBy 5, the user's
    // id.
    store.pushVisit(true, user, visit);
    JSONObject pushed = new JSONObject(new ServerConnection(context).request("GET",
      "/planned-visits/201", null));
    assertEquals("s", pushed.getString("status"));
    assertEquals(5, pushed.getLong("sentBy"));

    AccomplishedVisitDao accomplishedVisitDao = new AccomplishedVisitDao(context);
    AccomplishedVisit checkin = new AccomplishedVisit();
    checkin.setId(9);
    checkin.setPlannedVisitId(201);
    checkin.setStatus("w");
    accomplishedVisitDao.insert(checkin);
    // The check-in is committed before syncAllVisits runs, so its row is already stored.
    accomplishedVisitDao.commit();
    store.syncAllVisits();
    // Sent with no check-in time (0).
    JSONArray sent = new JSONArray(new ServerConnection(context).request("GET",
      "/accomplished-visits?from=0&to=0", null));
    assertEquals(9, sent.getJSONObject(0).getLong("id"));
    assertEquals(201, sent.getJSONObject(0).getLong("plannedVisitId"));
    // Once sent, the local check-in moves from "w" to "s".
    assertEquals("s", accomplishedVisitDao.getById(9).getStatus());

    // A server that does not answer: logged by the store, nothing stored.
    server.stop();
    // Clearing the log leaves only entries from the two failing calls.
    ShadowLog.clear();
    store.syncVisitsForDay(true, tomorrow, null);
    store.syncVisit(204, null);
    assertEquals(3, store.getAllVisits().size());
    List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(
      "com.brarinix.zoemob.api.visit.PlannedVisitStoreImpl");
    // The store logs twice and stores nothing, so 204 is not added; the second entry carries the
    // sync error message.
    assertEquals(2, logs.size());
    assertEquals("Error to make sync Planned Visits.", logs.get(1).msg);
  }
}
