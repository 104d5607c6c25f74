/*
 * Runs MainActivity and QuizActivity against StandInServer to check screens whose data only a sync
 * can bring. Before each test the server starts with one accomplished visit, id 900 for planned
 * visit 302, and its URL is saved as the serverUrl setting; the server is stopped after each test.
 * The first test taps finished visit cards whose accomplished visit is missing everywhere, present
 * only on the server, or absent. For each tap it checks the loading indicator, the selected bottom
 * navigation item and any started history activity. The second test saves a form answer and waits
 * until the server holds it; waitFor supplies every wait and fails the test if its condition never
 * holds.
 */
package com.renriro.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.brarinix.zoemob.api.account.AccountManagerFactory;
import com.brarinix.zoemob.api.db.AccomplishedVisit;
import com.brarinix.zoemob.api.db.AccomplishedVisitDao;
import com.brarinix.zoemob.api.db.Account;
import com.brarinix.zoemob.api.db.FormSchema;
import com.brarinix.zoemob.api.db.PlannedVisit;
import com.brarinix.zoemob.api.form.QuizManagerFactory;
import com.brarinix.zoemob.api.settings.SettingsFactory;
import com.brarinix.zoemob.api.sync.ServerConnection;
import com.brarinix.zoemob.api.util.DateUtils;
import com.brarinix.zoemob.api.visit.PlannedVisitStoreFactory;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.renriro.R;
import com.renriro.ui.activities.MainActivity;
import com.renriro.ui.activities.QuizActivity;
import com.renriro.ui.activities.QuizTestSupport;
import com.renriro.ui.activities.VisitServiceActivity;
import com.renriro.ui.activities.carouselPermissions.CarouselPermissionActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Calendar;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AppSyncTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // Planned visit 302, stored below, links to this accomplished visit 900, which is not on
        // the device.
        server = StandInServer.start("{\"accomplishedVisits\": [{\"id\": 900, \"plannedVisitId\": 302,"
                + " \"status\": \"s\", \"checkinTime\": 36000}]}", 0);
        SettingsFactory.getInstance(context).setString("serverUrl", server.getUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void finishedVisitOpensItsHistoryAfterSync() throws Exception {
        Account account = new Account();
        account.setRegisterStatus("a");
        AccountManagerFactory.getInstance(context).save(account);
        // Marks the permission carousel as ended, so MainActivity opens the list instead of
        // starting the carousel.
        SettingsFactory.getInstance(context).setString(CarouselPermissionActivity.ENDED_SETTING, "true");
        // Start times are hours after the local start of today, so all three visits appear on
        // today's screen in start order: 303 as card 0, 301 as card 1, 302 as card 2.
        int today = DateUtils.getStartOfDay(Calendar.getInstance());
        finishedVisit(303, today + 8 * 3600, 901L);
        finishedVisit(301, today + 9 * 3600, -1L);
        finishedVisit(302, today + 10 * 3600, 900L);
        AccomplishedVisitDao accomplishedVisitDao = new AccomplishedVisitDao(context);
        AccomplishedVisit checkin = new AccomplishedVisit();
        checkin.setId(50);
        // A local check-in with status w and no check-in time, waiting to be sent; the tap on card
        // 1 sends it.
        checkin.setStatus("w");
        accomplishedVisitDao.insert(checkin);
        accomplishedVisitDao.commit();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        BottomNavigationView navigation = activity.findViewById(R.id.bottomNavigation);
        View loading = activity.findViewById(R.id.pbLoading);

        // Accomplished visit 901 is stored nowhere: history sync, then screen 10003.
        card(activity, 0).performClick();
        waitFor(() -> loading.getVisibility() == View.GONE);
        assertEquals(MainActivity.SCREEN_ALL_VISITS, navigation.getSelectedItemId());

        // Accomplished visit 900 is on the server only: history sync, it arrives, its history opens.
        activity.openScreen(MainActivity.SCREEN_TODAY_VISITS);
        card(activity, 2).performClick();
        waitFor(() -> loading.getVisibility() == View.GONE);
        // getNextStartedActivity removes the intent it returns, so the null check at the end sees
        // only what starts after this point.
        Intent history = shadow.getNextStartedActivity();
        assertEquals(VisitServiceActivity.class.getName(), history.getComponent().getClassName());
        assertEquals(900L, history.getLongExtra("accomplishedVisitId", -1));
        assertEquals(MainActivity.SCREEN_TODAY_VISITS, navigation.getSelectedItemId());

        // No accomplished id: the waiting check-in is sent, then history, with no id to look up
        // (not 900, the id of the card tapped before): screen 10003.
        card(activity, 1).performClick();
        waitFor(() -> loading.getVisibility() == View.GONE);
        assertEquals(MainActivity.SCREEN_ALL_VISITS, navigation.getSelectedItemId());
        // Sent with no check-in time (0).
        JSONObject sent = new JSONArray(new ServerConnection(context).request("GET",
                "/accomplished-visits?from=0&to=0", null)).getJSONObject(0);
        assertEquals(50, sent.getLong("id"));
        // The server holds the check-in with status s, not the local w it was stored with.
        assertEquals("s", sent.getString("status"));
        // No history activity follows the third tap, since there was no accomplished id to open.
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void savedFormReachesTheServer() throws Exception {
        FormSchema form = new FormSchema();
        form.setName("Visit form");
        // One question, answered with a string and marked optional, so the typed text is all the
        // form needs.
        form.setPayload("[{\"zfVisitQuizQuestionId\": \"1\", \"status\": \"a\", \"question\": \"Q1\","
                + " \"columnAAnswerType\": \"string\", \"columnAIsOptional\": \"1\"}]");
        long formId = QuizManagerFactory.getInstance(context).save(form);
        QuizTestSupport.seedLocation();

        // The form's stored id travels in the quizID extra.
        Intent intent = new Intent(context, QuizActivity.class).putExtra("quizID", formId);
        QuizActivity activity = Robolectric.buildActivity(QuizActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.etAnswer)).setText("All shelves full");
        activity.findViewById(R.id.llSaveQuiz).performClick();

        // Waits until the stored form's sync status reads s; only then must the server hold
        // exactly this form, with the typed answer inside its answers.
        waitFor(() -> "s".equals(QuizManagerFactory.getInstance(context).getForm(formId).getSyncStatus()));
        assertEquals(1, server.getForms().size());
        assertEquals(formId, server.getForms().get(0).getLong("id"));
        assertTrue(server.getForms().get(0).getString("answers").contains("All shelves full"));
    }

    /**
     * Stores a committed planned visit with status f; -1 is passed for the visit that has no
     * accomplished id. The insert with true makes it readable at once.
     */
    private void finishedVisit(long foreignId, int startTime, Long accomplishedId) {
        PlannedVisit visit = new PlannedVisit();
        visit.setForeignId(foreignId);
        visit.setStatus("f");
        visit.setStartTime(startTime);
        visit.setAccomplishedId(accomplishedId);
        PlannedVisitStoreFactory.getInstance(context).insertVisit(visit, true);
    }

    /**
     * Measures and lays out the list at exactly 1080 by 4000, so its cards exist as children; with
     * the list unscrolled, the child index equals the card's position.
     */
    private static View card(MainActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.rvVisits);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getChildAt(position);
    }

    /**
     * Runs the main looper (where the sync events are delivered) until the condition holds.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of idling plus a 10 ms sleep, about ten seconds; the sleep gives
        // work on other threads time to post its results. The final assert fails the test if the
        // condition still does not hold.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
