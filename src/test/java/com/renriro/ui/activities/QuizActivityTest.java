/*
 * Robolectric tests that drive QuizActivity through the shared fixture in QuizTestSupport. Each
 * test builds question JSON, stores it as a form, starts the screen with the form id, customer id
 * and standalone flag, fills rows through their views, taps the save bar, and reads the stored
 * form back. Assertions cover the screen (cards, row views, filter messages, toasts, whether it is
 * finishing) and the stored record (sync status, answered flag, answers JSON). Most tests call
 * seedLocation before starting, because a save without a last known location finishes the screen
 * with an error toast instead of storing answers.
 */
package com.renriro.ui.activities;

import static com.renriro.ui.activities.QuizTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.brarinix.zoemob.api.customer.CustomerManager;
import com.brarinix.zoemob.api.customer.CustomerManagerFactory;
import com.brarinix.zoemob.api.db.CustomerProfile;
import com.brarinix.zoemob.api.db.FileRecord;
import com.brarinix.zoemob.api.media.MediaStore;
import com.brarinix.zoemob.api.media.MediaStoreFactory;
import com.brarinix.zoemob.api.settings.SettingsFactory;
import com.brarinix.zoemob.api.util.DateUtils;
import com.llollox.androidtoggleswitch.widgets.ToggleSwitch;
import com.renriro.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class QuizActivityTest {

    /**
     * Returns the answer field of one row: card indexes the cards in llQuizContent and row indexes
     * the children of that card's question layout, so duplicated rows are reached with row 1, 2
     * and so on.
     */
    private static EditText field(QuizActivity a, int card, int row) {
        return questionLayout(a, card).getChildAt(row).findViewById(R.id.etAnswer);
    }

    /**
     * Reads columnAAnswer of the i-th stored answer. Answers are stored one per row in card order,
     * so i is a position, not a question id.
     */
    private static String answer(long form, int i) throws Exception {
        return storedAnswers(form).getJSONObject(i).getString("columnAAnswer");
    }

    /** A question with one customer filter on column A. */
    private static JSONObject filtered(JSONObject q, String valueType, String fieldId, String op, String message,
                                       boolean stop) throws Exception {
        // Replaces any inputFilters of q with a single filter under key "a", meaning column A. The
        // caller chooses the compared extra field id, the operator, the message and whether a
        // failure blocks saving. Returns q itself, because JSONObject.put returns the same object.
        return q.put("inputFilters", new JSONObject().put("a", new JSONArray().put(new JSONObject()
                .put("entity", "ZfCustomer").put("label", "C").put("valueType", valueType).put("operator", op)
                .put("zfEntityExtraFieldConfigId", fieldId).put("errorMessage", message).put("stopOnError", stop))));
    }

    /**
     * Builds one customer extra field in the lenient syntax org.json accepts (single quotes,
     * unquoted keys). Its id is what a filter's zfEntityExtraFieldConfigId points at, and value
     * becomes its only field value.
     */
    private static String extraField(String id, String value) {
        return "{zfEntityExtraFieldConfigId:'" + id + "', label:'F', valueType:'string', status:'a', sequence:'1',"
                + " fields:[{value:'" + value + "'}], tags:{'workforce-Android':[{screen:'D', label:'x'}]}}";
    }

    /** One card per question, of every type, with its title and row; status "i" left out. */
    @Test
    public void opensOneCardPerQuestionOfEveryType() throws Exception {
        seedLocation();
        // types and rowViews are parallel arrays: the first row of the i-th card must contain the
        // i-th view id. A JSON array string as the type yields the option spinner.
        String[] types = {"string", "number", "boolean", "date", "time", "datetime", "qrcode", "barcode",
                "picture", "signature", "audio", "zfListId-5", "longtext", "portfolio", "quantity", "[\"Yes\",\"No\"]"};
        int[] rowViews = {R.id.etAnswer, R.id.etAnswer, R.id.tsAnswer, R.id.tvDateAnswer, R.id.tvTimeAnswer,
                R.id.tvTimeAnswer, R.id.etQrCodeBarcodeAnswer, R.id.etQrCodeBarcodeAnswer, R.id.ivPhotoIconAnswer,
                R.id.ivSignatureIconAnswer, R.id.srButton, R.id.tvListItem, R.id.tvLongAnswer,
                R.id.tvPortfolioItem, R.id.llItems, R.id.spAnswer};
        JSONObject[] qs = new JSONObject[types.length + 1];
        for (int i = 0; i < types.length; i++) {
            // Only the quantity question gets a column B type, "zfListId-6"; the others pass null,
            // so question leaves column B out. Card i therefore holds question i.
            qs[i] = question(i + 1, "Q" + i, types[i], types[i].equals("quantity") ? "zfListId-6" : null);
        }
        // The status "i" question is appended last, so its absence shows in the card count: 16
        // visible questions plus the quantity total card make 17 children, not 18.
        qs[types.length] = question(99, "Hidden", "string", null).put("status", "i");
        QuizActivity a = start(storeForm(payload(qs), 1), -1, false).get();

        assertEquals(a.getString(R.string.quiz), a.getSupportActionBar().getTitle());
        assertEquals("Visit form", a.getSupportActionBar().getSubtitle());
        ViewGroup content = a.findViewById(R.id.llQuizContent);
        assertEquals(types.length + 1, content.getChildCount()); // and the quantity total card
        for (int i = 0; i < types.length; i++) {
            // Only row 0 is checked, because no question here uses multiple rows.
            View row = questionLayout(a, i).getChildAt(0);
            assertEquals("Q" + i, ((TextView) row.findViewById(R.id.tvQuestion)).getText().toString());
            assertNotNull(types[i], row.findViewById(rowViews[i]));
        }
        assertNotNull(content.findViewById(R.id.tvTotal));
    }

    /** An unknown form, no device id or no questions show why and close. */
    @Test
    public void formThatCannotOpenShowsWhyAndCloses() {
        // Three opening failures, each on a fresh activity: an id expected not to match any stored
        // form, an empty "[]" payload, and a missing device id. Each must finish the screen and
        // show its toast.
        Activity unknown = start(12345, -1, false).get();
        assertTrue(unknown.isFinishing());
        assertEquals(unknown.getString(R.string.quiz_error_to_open), getTextOfLatestToast());

        Activity empty = start(storeForm("[]", 1), -1, false).get();
        assertTrue(empty.isFinishing());
        assertEquals(empty.getString(R.string.quiz_without_questions), getTextOfLatestToast());

        long form = storeForm(payload(question(1, "Name", "string", null)), 1);
        // The form is stored first and the setting is cleared afterwards, so the device id is the
        // only thing missing. The expected toast is the same one the unknown form shows.
        SettingsFactory.getInstance(app()).setString("deviceId", null);
        Activity noDevice = start(form, -1, false).get();
        assertTrue(noDevice.isFinishing());
        assertEquals(noDevice.getString(R.string.quiz_error_to_open), getTextOfLatestToast());
    }

    /** The answers are stored with the form, with the last location, status "w" and answered. */
    @Test
    public void savesAnswersWithLastLocation() throws Exception {
        seedLocation();
        long form = storeForm(payload(question(11, "Name", "string", null), question(12, "Count", "number", null)), 1);
        QuizActivity a = start(form, -1, false).get();
        field(a, 0, 0).setText("Ann");
        field(a, 1, 0).setText("12");
        // Taken just before the save, so answeredAt >= before proves the save stamped its own
        // time. The comparison assumes both values use DateUtils units.
        int before = DateUtils.currentTimestamp();

        save(a);

        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("w", storedForm(form).getSyncStatus());
        assertEquals(1, storedForm(form).getAnswered());
        assertTrue(storedForm(form).getAnsweredAt() >= before);
        JSONObject name = storedAnswers(form).getJSONObject(0);
        // One string checks six fields at once. 11 is the question id. -23.5 and -46.6 come from
        // the newer network fix seedLocation made, not the older GPS fix at 1, 1. 7 is
        // APP_USER_ID, passed as an extra.
        assertEquals("11 string Ann -23.5 -46.6 7", name.getLong("zfQuizQuestionId") + " "
                + name.getString("columnAAnswerType") + " " + name.getString("columnAAnswer") + " "
                + name.getDouble("lat") + " " + name.getDouble("lon") + " " + name.getLong("zfAppUserId"));
        // The second question's answer sits at index 1, after the first question's single row.
        assertEquals("12", answer(form, 1));
    }

    /** No location, a missing required answer; a standalone form with waiting media. */
    @Test
    public void saveStopsWithoutLocationOrRequiredAnswerAndStandaloneMovesMedia() throws Exception {
        // No seedLocation yet, so there is no last known fix; the save is expected to finish the
        // screen with the error toast rather than keep it open.
        long form = storeForm(payload(question(11, "Name", "string", null)), 1);
        QuizActivity noLocation = start(form, -1, false).get();
        field(noLocation, 0, 0).setText("Ann");
        save(noLocation);
        assertTrue(noLocation.isFinishing());
        assertEquals(noLocation.getString(R.string.quiz_error_to_send), getTextOfLatestToast());

        // The location is seeded only now, and the same form is reused for the next two screens.
        seedLocation();
        QuizActivity unanswered = start(form, -1, false).get();
        // Nothing typed: column A is required (columnAIsOptional "0"), so the screen stays open
        // and answered stays 0.
        save(unanswered);
        assertFalse(unanswered.isFinishing());
        assertEquals(unanswered.getString(R.string.need_answer_the_questions), getTextOfLatestToast());
        assertEquals(0, storedForm(form).getAnswered());

        // A media record with status "w" and no form id. After a standalone save, the test expects
        // that record to become "n" and the form's sync status to become "a" instead of "w".
        MediaStore media = MediaStoreFactory.getInstance(app());
        FileRecord waiting = new FileRecord();
        waiting.setS3Key("k");
        waiting.setStatus("w");
        media.save(waiting);
        QuizActivity standalone = start(form, -1, true).get();
        field(standalone, 0, 0).setText("Ann");
        save(standalone);
        assertEquals("a", storedForm(form).getSyncStatus());
        assertEquals("n", media.findByS3Key("k").getStatus());
    }

    /**
     * The customer's extra fields are the reference values; failing messages show while
     * typing; blocking filters (text, number) stop the save until fixed, required checks or not.
     */
    @Test
    public void customerFiltersWarnWhileTypingAndBlockingOnesStopTheSave() throws Exception {
        seedLocation();
        // Two extra fields, "7" with Retail and "8" with 10. The filters below compare against
        // them by id.
        CustomerProfile profile = new CustomerProfile();
        profile.setExtraFields("[" + extraField("7", "Retail") + "," + extraField("8", "10") + "]");
        CustomerManager customers = CustomerManagerFactory.getInstance(app());
        long customerId = customers.add(profile);
        customers.save();
        // required is 0, so only the blocking filters, not the required check, can stop these
        // saves.
        long form = storeForm(payload(
                filtered(question(11, "Segment", "string", null), "string", "7", "=", "Must be Retail", true),
                filtered(question(12, "Count", "number", null), "number", "8", ">", "Above 10", true)), 0);
        // The customer id is passed so the filters read this customer's fields; other tests pass
        // -1.
        QuizActivity a = start(form, customerId, false).get();
        TextView segmentMessage = questionLayout(a, 0).findViewById(R.id.tvMainInputFilter);

        // "Wholesale" fails "=" Retail and 9 fails ">" 10. Both messages must appear from typing
        // alone, before any save.
        field(a, 0, 0).setText("Wholesale");
        field(a, 1, 0).setText("9");
        assertEquals("Must be Retail", segmentMessage.getText().toString());
        assertEquals(View.VISIBLE, segmentMessage.getVisibility());
        assertEquals("Above 10", ((TextView) questionLayout(a, 1).findViewById(R.id.tvMainInputFilter)).getText());
        save(a);
        // "RETAIL" hides the message, so the string comparison is expected to ignore case.
        field(a, 0, 0).setText("RETAIL");
        assertEquals(View.GONE, segmentMessage.getVisibility());
        // Still blocked, because Count is 9, which is not above 10.
        save(a);
        assertFalse(a.isFinishing());
        assertEquals(0, storedForm(form).getAnswered());

        // 11 > 10 passes, so the save finishes, and the stored answer keeps the typed case
        // "RETAIL".
        field(a, 1, 0).setText("11");
        save(a);
        assertTrue(a.isFinishing());
        assertEquals(Arrays.asList("RETAIL", "11"), Arrays.asList(answer(form, 0), answer(form, 1)));
    }

    /** Filters that cannot apply to their field mark the row and forbid saving. */
    @Test
    public void incompatibleFiltersAreShownAndForbidSaving() throws Exception {
        seedLocation();
        // Each filter's valueType mismatches its column: number on a string question and string on
        // a number question. stopOnError is false, so the refusal comes from the mismatch, not
        // from blocking.
        long form = storeForm(payload(
                filtered(question(11, "Name", "string", null), "number", "7", "=", "m", false),
                filtered(question(12, "Count", "number", null), "string", "7", "=", "m", false)), 1);
        QuizActivity a = start(form, -1, false).get();
        for (int card = 0; card < 2; card++) {
            TextView message = questionLayout(a, card).findViewById(R.id.tvMainInputFilter);
            assertEquals(View.VISIBLE, message.getVisibility());
            assertEquals(a.getString(R.string.incompatible_filter), message.getText().toString());
        }
        field(a, 0, 0).setText("Ann");
        field(a, 1, 0).setText("1");

        save(a);

        assertEquals(a.getString(R.string.incompatible_filter_save_quiz), getTextOfLatestToast());
        assertEquals(0, storedForm(form).getAnswered());
    }

    /** A multiple-rows question is duplicated, a duplicate removed; each row is an answer. */
    @Test
    public void duplicatedRowsAreAnsweredEachAndCanBeRemoved() throws Exception {
        seedLocation();
        // useMultipleRows "1" gives each row the btnAddComp button.
        long form = storeForm(payload(question(11, "Item", "string", null).put("useMultipleRows", "1")), 1);
        QuizActivity a = start(form, -1, false).get();
        LinearLayout rows = questionLayout(a, 0);
        // Tapping the first row's button twice makes 3 rows. The same button on a copy (row 2)
        // removes that copy, leaving 2 rows. The first row's button adds rows; a copy's button
        // removes itself.
        View copy = rows.getChildAt(0).findViewById(R.id.btnAddComp);
        copy.performClick();
        copy.performClick();
        assertEquals(3, rows.getChildCount());
        rows.getChildAt(2).findViewById(R.id.btnAddComp).performClick();
        assertEquals(2, rows.getChildCount());
        field(a, 0, 0).setText("A");
        field(a, 0, 1).setText("B");

        save(a);

        // Each row is a separate answer carrying the same question id, 11.
        assertEquals(2, storedAnswers(form).length());
        assertEquals(Arrays.asList("A", "B"), Arrays.asList(answer(form, 0), answer(form, 1)));
        assertEquals(11, storedAnswers(form).getJSONObject(1).getLong("zfQuizQuestionId"));
    }

    /** Taps the view, sets its picker to the values and taps OK. */
    private static void pick(TextView view, int... values) {
        // Idling lets the dialog show before getLatestDialog reads it. values are year, month as a
        // 0-based Calendar constant and day for a date picker, or hour and minute for a time
        // picker. Idling after OK lets the listener update the view.
        view.performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Any dialog that is not a date picker is cast as a time picker.
        if (dialog instanceof DatePickerDialog) {
            ((DatePickerDialog) dialog).updateDate(values[0], values[1], values[2]);
        } else {
            ((TimePickerDialog) dialog).updateTime(values[0], values[1]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The pickers put the picked value in the field's text and a Calendar tag; a datetime is both picks. */
    @Test
    public void pickersFillDateTimeAndDatetimeFields() throws Exception {
        seedLocation();
        // The two datetime questions are picked in opposite orders, date then time and time then
        // date, and must store the same value.
        long form = storeForm(payload(question(11, "Day", "date", null), question(12, "Hour", "time", null),
                question(13, "When", "datetime", null), question(14, "Then", "datetime", null)), 1);
        QuizActivity a = start(form, -1, false).get();
        TextView date = questionLayout(a, 0).findViewById(R.id.tvDateAnswer);
        TextView time = questionLayout(a, 1).findViewById(R.id.tvTimeAnswer);

        pick(date, 2024, Calendar.MARCH, 15);
        pick(time, 14, 30);
        pick((TextView) questionLayout(a, 2).findViewById(R.id.tvDateAnswer), 2025, Calendar.DECEMBER, 24);
        pick((TextView) questionLayout(a, 2).findViewById(R.id.tvTimeAnswer), 17, 5);
        pick((TextView) questionLayout(a, 3).findViewById(R.id.tvTimeAnswer), 17, 5);
        pick((TextView) questionLayout(a, 3).findViewById(R.id.tvDateAnswer), 2025, Calendar.DECEMBER, 24);

        // clear() zeroes the time fields, so the date tag must equal local midnight of that day
        // with no leftover seconds or milliseconds.
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(2024, Calendar.MARCH, 15);
        assertEquals(day, date.getTag());
        assertEquals(DateFormat.getDateFormat(a).format(day.getTime()), date.getText().toString());
        Calendar hour = (Calendar) time.getTag();
        // Only hour and minute are checked, because the tag's date part is not under test.
        assertEquals(Arrays.asList(14, 30), Arrays.asList(hour.get(Calendar.HOUR_OF_DAY), hour.get(Calendar.MINUTE)));
        assertEquals(DateFormat.getTimeFormat(a).format(hour.getTime()), time.getText().toString());
        save(a);
        assertEquals(4, storedAnswers(form).length());
        // Each answer is DateUtils.toTimestamp of the tag's millis, written as a decimal string.
        assertEquals("" + DateUtils.toTimestamp(day.getTimeInMillis()), answer(form, 0));
        assertEquals("" + DateUtils.toTimestamp(hour.getTimeInMillis()), answer(form, 1));
        // Reusing the cleared calendar adds 17:05 on 24 December 2025 with seconds still zero.
        // Both datetime answers must equal that one string.
        day.set(2025, Calendar.DECEMBER, 24, 17, 5);
        String when = "" + DateUtils.toTimestamp(day.getTimeInMillis());
        assertEquals(Arrays.asList(when, when), Arrays.asList(answer(form, 2), answer(form, 3)));
    }

    /** The option spinner answers its label (typed "multiple"), the No/Yes toggle 0/1. */
    @Test
    public void selectAndBooleanGiveTheirAnswers() throws Exception {
        seedLocation();
        long form = storeForm(payload(question(11, "Pick", "[\"Yes\",\"No\"]", null),
                question(12, "Open?", "boolean", null), question(13, "Closed?", "boolean", null)), 1);
        QuizActivity a = start(form, -1, false).get();
        ((Spinner) questionLayout(a, 0).findViewById(R.id.spAnswer)).setSelection(2);
        ToggleSwitch open = questionLayout(a, 1).findViewById(R.id.tsAnswer);
        // The toggle's children run No then Yes. Tapping child 1 stores "1" and child 0 stores
        // "0".
        assertEquals("No", ((TextView) open.getChildAt(0)).getText().toString());
        assertEquals("Yes", ((TextView) open.getChildAt(1)).getText().toString());
        open.getChildAt(1).performClick();
        ((ToggleSwitch) questionLayout(a, 2).findViewById(R.id.tsAnswer)).getChildAt(0).performClick();

        save(a);

        // The stored type is "multiple", not the JSON option list the question declared.
        assertEquals("multiple", storedAnswers(form).getJSONObject(0).getString("columnAAnswerType"));
        assertEquals(Arrays.asList("No", "1", "0"), Arrays.asList(answer(form, 0), answer(form, 1), answer(form, 2)));
    }

    /** Leaving without saving removes the form's own media records, and only those. */
    @Test
    public void leavingWithoutSavingRemovesTheFormsMedia() {
        seedLocation();
        long form = storeForm(payload(question(11, "Photo", "picture", null)), 1);
        MediaStore media = MediaStoreFactory.getInstance(app());
        // Two records, one owned by this form and one by the id form + 1. Leaving may remove only
        // the first.
        for (long owner : new long[] {form, form + 1}) {
            FileRecord record = new FileRecord();
            record.setS3Key("k" + owner);
            record.setFormId(owner);
            media.save(record);
        }
        QuizActivity a = start(form, -1, false).get();

        // The home item leaves the screen without saving, so answered stays 0.
        shadowOf(a).clickMenuItem(android.R.id.home);

        assertTrue(a.isFinishing());
        assertNull(media.findByS3Key("k" + form));
        assertNotNull(media.findByS3Key("k" + (form + 1)));
        assertEquals(0, storedForm(form).getAnswered());
    }
}
