/*
 * Shared helpers for the QuizActivity tests. They build question JSON and payloads, store a form
 * through QuizManagerFactory, seed the location shadow and the settings, and start the activity
 * through Robolectric. Helpers that find views or save depend on this order: store a form,
 * optionally seed a location, start, and only then touch views, save and read the stored form
 * back.
 */
package com.renriro.ui.activities;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import com.brarinix.zoemob.api.db.FormSchema;
import com.brarinix.zoemob.api.form.QuizManagerFactory;
import com.brarinix.zoemob.api.settings.SettingsFactory;
import com.renriro.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

/** Shared fixture of the QuizActivity tests: a stored form, the device's last location, the started screen. */
public final class QuizTestSupport {
    /**
     * Constants the tests compare against: APP_USER_ID goes into the intent and comes back in each
     * answer's zfAppUserId, and the newer location fix sits at LATITUDE, LONGITUDE.
     */
    public static final long APP_USER_ID = 7;
    public static final long COMPANY_ID = 42;
    public static final long FORM_REMOTE_ID = 900;
    public static final double LATITUDE = -23.5;
    public static final double LONGITUDE = -46.6;

    private QuizTestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A required question (column B optional); callers may put more keys (inputFilters...). */
    public static JSONObject question(long id, String title, String typeA, String typeB) {
        // Ids are stored as strings. Column A is always required. Column B is optional, and is
        // added only when typeB is not null.
        try {
            JSONObject q = new JSONObject().put("zfVisitQuizQuestionId", String.valueOf(id)).put("status", "a")
                    .put("question", title).put("columnAAnswerType", typeA).put("columnAIsOptional", "0");
            return typeB == null ? q : q.put("columnBAnswerType", typeB).put("columnBIsOptional", "1");
        } catch (JSONException e) {
            // Checked JSONException is rethrown unchecked, so test code can call this without
            // declaring it.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Argument order becomes card order; with no arguments the payload is "[]".
     */
    public static String payload(JSONObject... questions) {
        JSONArray array = new JSONArray();
        for (JSONObject q : questions) {
            array.put(q);
        }
        return array.toString();
    }

    /** Stores a form "Visit form" with that payload and required value; returns its id. */
    public static long storeForm(String questionsJson, int required) {
        // Every stored form shares the same remote id and the name "Visit form". Only the returned
        // local id, later passed as quizID, tells forms apart.
        FormSchema form = new FormSchema();
        form.setRemoteId(FORM_REMOTE_ID);
        form.setName("Visit form");
        form.setPayload(questionsJson);
        form.setSortKey(1);
        form.setRequired(required);
        return QuizManagerFactory.getInstance(app()).save(form);
    }

    public static FormSchema storedForm(long id) {
        return QuizManagerFactory.getInstance(app()).getForm(id);
    }

    /**
     * A form with no stored answers reads as an empty array, so length() is 0 instead of a null
     * failure.
     */
    public static JSONArray storedAnswers(long id) {
        try {
            String answers = storedForm(id).getAnswers();
            return answers == null ? new JSONArray() : new JSONArray(answers);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The device id the application wrote at first start. */
    public static String deviceId() {
        return SettingsFactory.getInstance(app()).getString("deviceId");
    }

    /** The device's last known fixes: an older GPS one elsewhere, the newer network one at LATITUDE, LONGITUDE. */
    public static void seedLocation() {
        // The GPS fix is 60 s older and placed at 1, 1. The network fix is the newer one, so tests
        // that expect LATITUDE and LONGITUDE show the screen took the newer fix.
        ShadowLocationManager device = Shadows.shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
        long now = System.currentTimeMillis();
        device.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 1, 1, now - 60000));
        device.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, LATITUDE, LONGITUDE, now));
    }

    private static Location fix(String provider, double latitude, double longitude, long time) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(time);
        return location;
    }

    /** Starts QuizActivity (created to visible) with its extras. */
    public static ActivityController<QuizActivity> start(long formId, long customerId, boolean standalone) {
        // customerId -1 is what the tests pass when no customer applies. standalone sets the
        // isStandalone extra.
        Intent intent = new Intent(app(), QuizActivity.class).putExtra("quizID", formId)
                .putExtra("quizAppUserId", APP_USER_ID).putExtra("quizCompanyId", COMPANY_ID)
                .putExtra("quizCustomerId", customerId).putExtra("isStandalone", standalone);
        return Robolectric.buildActivity(QuizActivity.class, intent).setup();
    }

    /** Stores the questions as a required form and opens it, no customer, not standalone. */
    public static QuizActivity open(String questionsJson) {
        return start(storeForm(questionsJson, 1), -1, false).get();
    }

    /** The question layout (its rows are its children) of the card at that position. */
    public static LinearLayout questionLayout(QuizActivity activity, int card) {
        LinearLayout content = activity.findViewById(R.id.llQuizContent);
        // Each child of llQuizContent is a CardView whose first child is the question layout; its
        // children are the rows.
        return (LinearLayout) ((CardView) content.getChildAt(card)).getChildAt(0);
    }

    /** Taps the save bar. */
    public static void save(QuizActivity activity) {
        // idle() drains the main looper, so work posted by the click (toasts, dialogs, finishing)
        // has run before the test asserts.
        activity.findViewById(R.id.llSaveQuiz).performClick();
        idle();
    }

    public static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
