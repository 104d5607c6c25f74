/*
 * Robolectric tests that drive QuizActivity through the screens it starts for a result: note
 * editing, list and customer pickers, quantity rows, the camera and photo preview, signature,
 * audio recording and code scanning. Each test stores its data and a form, opens the quiz, clicks
 * a view, checks the captured intent, builds the child screen from that intent, acts in it, and
 * hands its result back with deliver(). save() then clicks save and reads the stored answers JSON.
 * The formId field links these steps, so a form must be stored before save() or any file lookup
 * runs.
 */
package com.renriro.ui.activities;

import static com.renriro.ui.activities.QuizTestSupport.question;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.brarinix.zoemob.api.appuser.AppUserManagerFactory;
import com.brarinix.zoemob.api.customer.CustomerManager;
import com.brarinix.zoemob.api.customer.CustomerManagerFactory;
import com.brarinix.zoemob.api.db.AppUser;
import com.brarinix.zoemob.api.db.CustomerProfile;
import com.brarinix.zoemob.api.db.FileDao;
import com.brarinix.zoemob.api.db.FileRecord;
import com.brarinix.zoemob.api.db.ListItem;
import com.brarinix.zoemob.api.db.ListItemDao;
import com.brarinix.zoemob.api.media.MediaStoreFactory;
import com.google.zxing.integration.android.IntentIntegrator;
import com.renriro.R;
import com.renriro.ui.activities.camera.CameraActivity;
import com.renriro.ui.activities.scan.CaptureLandscapeActivity;
import com.renriro.ui.activities.scan.CapturePortraitActivity;
import com.renriro.ui.widgets.SoundRecordButton;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** QuizActivity's jobs that go through other screens: note, list, quantity, portfolio, photo, signature, audio, scans. */
@RunWith(RobolectricTestRunner.class)
public class QuizActivityResultsTest {
    /**
     * Application shared by every test, used to grant permissions, open the DAOs and find the
     * external files folder.
     */
    private final Application app = QuizTestSupport.app();
    /**
     * Form row id set by open(), or directly in the scan test; save() and the FileDao lookups by
     * form read it.
     */
    private long formId;

    /**
     * Runs before each test: seeds a location and registers PicassoProvider under the app-prefixed
     * authority, so the quiz can be opened and can load images.
     */
    @Before
    public void setUp() {
        QuizTestSupport.seedLocation();
        Robolectric.setupContentProvider(PicassoProvider.class, "com.renriro.com.squareup.picasso");
        // FileProvider caches the roots of the first test's files folder; each test has its own folder.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @Test
    public void longTextIsWrittenInAddNoteActivity() throws Exception {
        QuizActivity quiz = open(1, question(1, "Remarks", "longtext", null));
        TextView answer = quiz.findViewById(R.id.tvLongAnswer);
        // A click on the long answer starts AddNoteActivity for a result instead of editing in
        // place.
        answer.performClick();
        IntentForResult started = next(quiz);
        AddNoteActivity note = drive(AddNoteActivity.class, started);
        // The note screen shows the question's title, "Remarks", passed in through the intent.
        assertEquals("Remarks", text(note.findViewById(R.id.tvNoteQuestion)));
        ((EditText) note.findViewById(R.id.etNote)).setText("Door was locked");
        note.findViewById(R.id.btnSaveNote).performClick();
        // Without deliver() the quiz never sees the note, because Robolectric does not route
        // results back by itself.
        deliver(quiz, started, note);
        assertEquals("Door was locked", text(answer));
        JSONObject saved = save(quiz).getJSONObject(0);
        // Type and value are joined with ':' so one assertion reports both.
        assertEquals("longtext:Door was locked", saved.getString("columnAAnswerType") + ":" + saved.getString("columnAAnswer"));
    }

    @Test
    public void listItemIsPickedInListSelectActivity() throws Exception {
        // B2 is stored before A1 yet is listed second, so the list order does not follow insertion
        // order.
        storeItem(12, "B2", "Crate", null, 4f);
        long box = storeItem(12, "A1", "Box", "Big box", 2.5f);
        // An item of list 13 must not appear, since the question's type names list 12.
        storeItem(13, "Z9", "Other list", null, 1f);
        QuizActivity quiz = open(1, question(1, "Item", "zfListId-12", null));
        TextView answer = quiz.findViewById(R.id.tvListItem);
        Activity picker = pickFrom(quiz, answer, ListSelectActivity.class, R.id.lvListItems, 0);
        // Labels are "code - title - description"; B2 has no description, so its label stops after
        // the title.
        assertEquals(Arrays.asList("A1 - Box - Big box", "B2 - Crate"), labels(picker, R.id.lvListItems));
        assertEquals("A1 - Box - Big box", text(answer));
        // After a pick the delete icon shows, which lets the answer be cleared.
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.ivIconDeleteItemList).getVisibility());
        answer.performClick(); // opens again with that item checked
        IntentForResult again = next(quiz);
        // Reopening passes the picked item's row id (the value storeItem returned) as
        // selectedListId, so the picker checks that item's row, position 0.
        assertEquals(box, again.intent.getLongExtra("selectedListId", -1));
        ListView relisted = drive(ListSelectActivity.class, again).findViewById(R.id.lvListItems);
        assertEquals(0, relisted.getCheckedItemPosition());

        JSONObject item = save(quiz).getJSONObject(0).getJSONObject("columnAAnswer");
        // The saved answer is an object: code, title and description, the value 2.5 as text, and
        // the list id 12 taken from the type "zfListId-12".
        assertEquals("A1|Box|Big box|2.5|12", item.getString("code") + "|" + item.getString("title") + "|"
                + item.getString("description") + "|" + item.getString("value") + "|" + item.getLong("zfListId"));
    }

    @Test
    public void quantityItemsAreAddedChangedRemovedAndSummed() throws Exception {
        storeItem(12, "A1", "Box", "Big box", 2.5f);
        storeItem(12, "B2", "Crate", null, 4f);
        // A quantity question names its list in the third argument; useMultipleRows "1" gives the
        // question an add button and the copy button used below.
        QuizActivity quiz = open(1, question(1, "Order", "quantity", "zfListId-12").put("useMultipleRows", "1"));
        ViewGroup items = quiz.findViewById(R.id.llItems);
        View add = quiz.findViewById(R.id.btnAddItem);
        Activity picker = pickFrom(quiz, add, ListSelectActivity.class, R.id.lvListItems, 0);
        // Quantity pickers append the item's value in parentheses to the label.
        assertEquals("A1 - Box - Big box (2.5)", labels(picker, R.id.lvListItems).get(0));
        pickFrom(quiz, add, ListSelectActivity.class, R.id.lvListItems, 1);
        assertEquals(2, items.getChildCount());
        // Two rows of quantity 1: 2.5 + 4 = 6.5, shown both as the question total and as the form
        // total.
        assertTotals(quiz, "6.5");

        items.getChildAt(0).findViewById(R.id.tvQtd).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText quantity = dialog.findViewById(R.id.etQuantity);
        // The quantity dialog opens with the row's current quantity, 1.
        assertEquals("1", text(quantity));
        quantity.setText("3");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's button posts its work, so the looper must run before the subtotal is read.
        idle();
        // Subtotal is quantity times value: 3 × 2.5 = 7.5; the total becomes 7.5 + 4 = 11.5.
        assertEquals("7.5", text(items.getChildAt(0).findViewById(R.id.tvSubTotal)));
        assertTotals(quiz, "11.5");
        // Removing the Crate row drops its 4 from the totals, leaving 7.5.
        items.getChildAt(1).findViewById(R.id.btnRemoveItem).performClick();
        assertEquals(1, items.getChildCount());
        assertTotals(quiz, "7.5");
        quiz.findViewById(R.id.btnAddComp).performClick(); // a copy of the row, with an item, then removed
        // The copy is the second child of the first question's layout, placed right after the
        // original block.
        View copy = QuizTestSupport.questionLayout(quiz, 0).getChildAt(1);
        pickFrom(quiz, copy.findViewById(R.id.btnAddItem), ListSelectActivity.class, R.id.lvListItems, 1);
        // Only the form total is checked here: the copy's Crate adds 4, giving 7.5 + 4 = 11.5.
        assertEquals("11.5", text(quiz.findViewById(R.id.tvTotal)));
        // The copy's own copy button removes that copy, and its 4 leaves the totals.
        copy.findViewById(R.id.btnAddComp).performClick();
        assertTotals(quiz, "7.5");

        JSONArray answers = save(quiz);
        // The removed copy leaves no answer behind; only the original row is saved.
        assertEquals(1, answers.length());
        JSONObject answer = answers.getJSONObject(0);
        // The answer is cut down to code, title and description; only code and title come out, so
        // no description was saved for Box.
        assertEquals("{\"code\":\"A1\",\"title\":\"Box\"}", new JSONObject(answer.getJSONObject("columnAAnswer"),
                new String[] {"code", "title", "description"}).toString()); // picked without its description
        // Column A holds the list type, and column B holds the quantity 3 with type "quantity".
        assertEquals("zfListId-12|3|quantity", answer.getString("columnAAnswerType") + "|"
                + answer.getInt("columnBAnswer") + "|" + answer.getString("columnBAnswerType"));
    }

    @Test
    public void portfolioCustomerIsPickedInCustomersSelectActivityAndCleared() throws Exception {
        // Bakery has no code, and "X1" is stored but left out of the portfolio below.
        long store = storeCustomer("C12", "Store", null);
        long bakery = storeCustomer(null, "Bakery", null);
        storeCustomer("X1", "Not in portfolio", null);
        // The user's portfolio is a JSON array of customer ids; the picker lists only these
        // customers.
        storeUser("[" + store + "," + bakery + "]");
        QuizActivity quiz = open(1, question(1, "Customer", "portfolio", null));
        TextView answer = quiz.findViewById(R.id.tvPortfolioItem);
        Activity picker = pickFrom(quiz, answer, CustomersSelectActivity.class, R.id.lvListItems, 0);
        // Customer labels are "code - name", or just the name when the code is null.
        assertEquals(Arrays.asList("C12 - Store", "Bakery"), labels(picker, R.id.lvListItems));
        assertEquals("C12 - Store", text(answer));

        View select = quiz.findViewById(R.id.ivIconSelectItemPortfolio);
        quiz.findViewById(R.id.ivIconDeleteItemPortfolio).performClick();
        // Clearing empties the answer and brings back the select icon, which is used for the
        // second pick.
        assertEquals("", text(answer));
        assertEquals(View.VISIBLE, select.getVisibility());
        // open(1, ...) makes this question required, so saving with the answer cleared shows a
        // toast and keeps the quiz open.
        quiz.findViewById(R.id.llSaveQuiz).performClick(); // cleared: the required answer is missing
        assertEquals(quiz.getString(R.string.need_answer_the_questions), ShadowToast.getTextOfLatestToast());
        assertFalse(quiz.isFinishing());

        pickFrom(quiz, select, CustomersSelectActivity.class, R.id.lvListItems, 1);
        // A portfolio answer is saved as the customer's label text, not as an id.
        assertEquals("Bakery", save(quiz).getJSONObject(0).getString("columnAAnswer"));
    }

    @Test
    public void photoIsTakenDiscardedInPreviewAndRetaken() throws Exception {
        // The camera path needs both permissions; without them the capture screen would not be
        // reached.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        QuizActivity quiz = open(1, question(5, "Shelf", "picture", null));
        View icon = quiz.findViewById(R.id.ivPhotoIconAnswer);
        View photo = quiz.findViewById(R.id.ivPhotoAnswer);
        Intent taken = takePhoto(quiz, icon, true);
        String s3Key = taken.getStringExtra("s3Key");
        String path = taken.getStringExtra("fullFilePath");
        // The key contains the question id 5 given to question() and the device id, and the file
        // name starts with IMG_.
        assertTrue(s3Key, s3Key.startsWith("42/quizPics/900/5/" + QuizTestSupport.deviceId() + "/IMG_"));
        // With a photo, the photo view shows and the take-photo icon is hidden.
        assertEquals(View.VISIBLE + "|" + View.GONE, photo.getVisibility() + "|" + icon.getVisibility());
        FileRecord record = MediaStoreFactory.getInstance(app).findByS3Key(s3Key);
        // The media record has the written file's path, status "w", type "image" and the form's
        // id.
        assertEquals(path + "|w|image|" + formId, record.getPath() + "|" + record.getStatus() + "|"
                + record.getType() + "|" + record.getFormId());

        photo.performClick(); // the preview's discard drops file and record
        IntentForResult preview = next(quiz);
        // The preview gets the photo's path through the fullFilePath extra.
        assertEquals(path, preview.intent.getStringExtra("fullFilePath"));
        PhotoViewActivity viewer = drive(PhotoViewActivity.class, preview);
        viewer.findViewById(R.id.btnDiscardPhoto).performClick();
        deliver(quiz, preview, viewer);
        // Discarding deletes both the file and its media record, then swaps the views back.
        assertFalse(new File(path).exists());
        assertNull(MediaStoreFactory.getInstance(app).findByS3Key(s3Key));
        assertEquals(View.GONE + "|" + View.VISIBLE, photo.getVisibility() + "|" + icon.getVisibility());

        Intent retaken = takePhoto(quiz, icon, true);
        // The saved answer is the new photo's S3 key, not its path.
        assertEquals(retaken.getStringExtra("s3Key"), save(quiz).getJSONObject(0).getString("columnAAnswer"));
    }

    @Test
    public void signatureIsDrawnSavedAndCleared() throws Exception {
        QuizActivity quiz = open(1, question(6, "Signed by", "signature", null));
        View icon = quiz.findViewById(R.id.ivSignatureIconAnswer);
        View image = quiz.findViewById(R.id.ivSignatureAnswer);
        Intent signed = sign(quiz, icon, true);
        String s3Key = signed.getStringExtra("s3Key");
        String path = signed.getStringExtra("path");
        // Signature keys follow the photo layout with question id 6 and a SIG_ prefix.
        assertTrue(s3Key, s3Key.startsWith("42/quizPics/900/6/" + QuizTestSupport.deviceId() + "/SIG_"));
        // The signature is written as a non-empty PNG file.
        assertTrue(path, path.endsWith(".png") && new File(path).length() > 0);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(path, MediaStoreFactory.getInstance(app).findByS3Key(s3Key).getPath());

        // Reopening from the shown image and clearing before saving gives a result with the same
        // key and an empty path.
        Intent cleared = sign(quiz, image, false); // drawn, cleared, saved: an empty path
        assertEquals(s3Key + "|", cleared.getStringExtra("s3Key") + "|" + cleared.getStringExtra("path"));
        // An empty signature deletes the earlier file and record and shows the icon again.
        assertFalse(new File(path).exists());
        assertNull(MediaStoreFactory.getInstance(app).findByS3Key(s3Key));
        assertEquals(View.GONE + "|" + View.VISIBLE, image.getVisibility() + "|" + icon.getVisibility());

        sign(quiz, icon, true);
        // A fresh signature reuses the question's first key, so the saved answer equals it.
        assertEquals(s3Key, save(quiz).getJSONObject(0).getString("columnAAnswer"));
    }

    @Test
    public void audioIsRecordedStoredAndAnswered() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        QuizActivity quiz = open(1, question(3, "Voice note", "audio", null));
        SoundRecordButton button = quiz.findViewById(R.id.srButton);
        // Two clicks make one recording, as the replacement below shows.
        button.performClick();
        button.performClick();
        List<FileRecord> records = new FileDao(app).findByFormId(formId);
        // The recording is stored as a single media record tied to the form.
        assertEquals(1, records.size());
        FileRecord record = records.get(0);
        assertEquals(button.getFilePath() + "|w|audio", record.getPath() + "|" + record.getStatus() + "|" + record.getType());
        // Audio keys use quizAudios, the question id 3 and an AUD_ prefix.
        assertTrue(record.getS3Key(), record.getS3Key().startsWith("42/quizAudios/900/3/" + QuizTestSupport.deviceId() + "/AUD_"));
        // Recordings are written under the external files folder, in "42/audio".
        assertTrue(record.getPath(), record.getPath().startsWith(new File(app.getExternalFilesDir(null), "42/audio").getPath()));
        button.performClick(); // a new recording replaces the file and record
        button.performClick();
        // The second recording deletes the first file and keeps a single record, now with the new
        // path.
        assertFalse(new File(record.getPath()).exists());
        records = new FileDao(app).findByFormId(formId);
        assertEquals(button.getFilePath() + "|1", records.get(0).getPath() + "|" + records.size());
        JSONObject saved = save(quiz).getJSONObject(0);
        // Unlike photos and signatures, the audio answer is saved as the local file path.
        assertEquals("audio:" + button.getFilePath(), saved.getString("columnAAnswerType") + ":" + saved.getString("columnAAnswer"));
    }

    /** The QR read is checked against a filter whose value is the customer's extra field; the barcode times out. */
    @Test
    @Config(instrumentedPackages = "com.renriro.ui.activities") // QuizActivity's clock follows SystemClock.sleep
    public void codesAreScannedCheckedCancelledAndTimedOut() throws Exception {
        // The customer's extra field 11, labelled "Lot", holds the value "LOT-7" that the filter
        // below compares against.
        long customer = storeCustomer("C1", "Store", "[{\"zfEntityExtraFieldConfigId\":\"11\",\"label\":\"Lot\","
                + "\"valueType\":\"string\",\"status\":\"a\",\"tags\":{\"workforce-Android\":[]},\"fields\":[{\"value\":\"LOT-7\"}]}]");
        JSONObject filter = new JSONObject("{\"entity\":\"ZfCustomer\",\"label\":\"Lot\",\"valueType\":\"string\","
                + "\"zfEntityExtraFieldConfigId\":\"11\",\"errorMessage\":\"Not this store's lot\",\"operator\":\"=\",\"stopOnError\":true}");
        // The filter sits in the QR question's inputFilters under key "a"; stopOnError makes a
        // failed check block saving.
        JSONObject qr = question(1, "Lot", "qrcode", null).put("inputFilters", new JSONObject().put("a", new JSONArray().put(filter)));
        // Required count 1; the form is stored directly because the quiz must start for this
        // customer rather than -1.
        formId = QuizTestSupport.storeForm(new JSONArray().put(qr).put(question(2, "Bar", "barcode", null)).toString(), 1);
        QuizActivity quiz = QuizTestSupport.start(formId, customer, false).get();
        // Retry text starts as " (<label>: ", and the count plus ")" follows it.
        String retries = " (" + quiz.getString(R.string.error_scan_retries) + ": ";

        TextView barcode = card(quiz, 1).findViewById(R.id.etQrCodeBarcodeAnswer);
        // The barcode question opens the landscape scanner; a plain cancel only toasts and leaves
        // the answer empty.
        scan(quiz, 1, CaptureLandscapeActivity.class, Activity.RESULT_CANCELED, new Intent());
        assertEquals(quiz.getString(R.string.canceled_read), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(barcode));
        String error = quiz.getString(R.string.error_scan);
        // Each timeout adds one to the barcode's retry count; the plain cancel above did not
        // count, so the loop shows 1, then 2.
        for (int retry = 1; retry <= 2; retry++) {
            card(quiz, 1).findViewById(R.id.ivTakeCode).performClick();
            SystemClock.sleep(5000); // the scanner's timeout
            // A cancel carrying TIMEOUT true is treated as a failed read, unlike the plain cancel.
            shadowOf(quiz).receiveResult(next(quiz).intent, Activity.RESULT_CANCELED, new Intent().putExtra("TIMEOUT", true));
            assertEquals(error, ShadowToast.getTextOfLatestToast());
            assertEquals(error + retries + retry + ")", text(barcode));
        }

        TextView code = card(quiz, 0).findViewById(R.id.etQrCodeBarcodeAnswer);
        TextView message = card(quiz, 0).findViewById(R.id.tvMainInputFilter);
        // The QR question opens the portrait scanner; "LOT-8" fails the "=" check against "LOT-7".
        scan(quiz, 0, CapturePortraitActivity.class, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "LOT-8"));
        String incorrect = quiz.getString(R.string.incorrect_scan);
        assertEquals(incorrect, ShadowToast.getTextOfLatestToast());
        // The QR question keeps its own retry count, so it reads 1 even though the barcode reached
        // 2.
        assertEquals("LOT-8 - " + incorrect + retries + "1)", text(code));
        // The filter's errorMessage is shown under the question.
        assertEquals("Not this store's lot", text(message));
        quiz.findViewById(R.id.llSaveQuiz).performClick(); // the blocking filter stops the save
        assertFalse(quiz.isFinishing());
        // A zero answered count shows the blocked save stored nothing.
        assertEquals(0, QuizTestSupport.storedForm(formId).getAnswered());

        // "lot-7" passes against "LOT-7", so the comparison ignores case; the message hides and
        // the plain read is kept.
        scan(quiz, 0, CapturePortraitActivity.class, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "lot-7"));
        assertEquals("lot-7", text(code));
        assertEquals(View.GONE, message.getVisibility());
        assertEquals("lot-7", save(quiz).getJSONObject(0).getString("columnAAnswer"));
    }

    /** Results that bring nothing back (cancel, no pick, no picture) leave answers and media as they were. */
    @Test
    public void resultsWithNothingInThemChangeNoAnswer() throws Exception {
        // Permissions are granted so the photo path reaches the camera and its empty result.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        storeItem(12, "A1", "Box", null, 1f);
        storeUser("[" + storeCustomer("C1", "Store", null) + "]");
        // open(0, ...) makes every question optional, so saving succeeds with no answers.
        QuizActivity quiz = open(0, question(1, "Note", "longtext", null), question(2, "Item", "zfListId-12", null),
                question(3, "Customer", "portfolio", null), question(4, "Photo", "picture", null),
                question(6, "Signature", "signature", null));
        // Each screen is cancelled with no data and must leave its answer untouched.
        for (int id : new int[] {R.id.tvLongAnswer, R.id.tvListItem, R.id.tvPortfolioItem, R.id.ivSignatureIconAnswer}) {
            quiz.findViewById(id).performClick();
            shadowOf(quiz).receiveResult(next(quiz).intent, Activity.RESULT_CANCELED, null);
        }
        quiz.findViewById(R.id.tvListItem).performClick(); // result 12 without an item
        // A result code of 12 with an intent that holds no item changes nothing.
        shadowOf(quiz).receiveResult(next(quiz).intent, 12, new Intent());
        quiz.findViewById(R.id.tvPortfolioItem).performClick(); // OK without a pick
        shadowOf(quiz).receiveResult(next(quiz).intent, Activity.RESULT_OK, null);
        View icon = quiz.findViewById(R.id.ivPhotoIconAnswer);
        takePhoto(quiz, icon, false); // the camera app wrote nothing
        icon.performClick(); // a result without the file path
        // A result with only an s3Key and no fullFilePath is ignored.
        shadowOf(quiz).receiveResult(next(quiz).intent, Activity.RESULT_OK, new Intent().putExtra("s3Key", "k.jpg"));

        assertEquals(View.GONE, quiz.findViewById(R.id.ivPhotoAnswer).getVisibility());
        assertEquals(View.GONE, quiz.findViewById(R.id.ivSignatureAnswer).getVisibility());
        assertEquals("", text(quiz.findViewById(R.id.tvLongAnswer)) + text(quiz.findViewById(R.id.tvListItem))
                + text(quiz.findViewById(R.id.tvPortfolioItem)));
        JSONArray answers = save(quiz); // an unwritten optional note is still saved, without a value
        for (int i = 0; i < answers.length(); i++) {
            assertFalse(answers.getString(i), answers.getJSONObject(i).has("columnAAnswer"));
        }
        // No media record survives for the form, whichever result came back.
        assertTrue(new FileDao(app).findByFormId(formId).isEmpty());
        // The capture file the camera app never filled is removed, so the images folder is empty.
        assertEquals(0, new File(app.getExternalFilesDir(null), "42/images").list().length); // the empty picture went
    }

    /** A pick goes to the row whose picker is open, even after another picker was left without a pick. */
    @Test
    public void listPicksReachOnlyTheRowThatAskedForThem() throws Exception {
        storeItem(12, "A1", "Box", null, 1f);
        QuizActivity quiz = open(0, question(1, "Order", "quantity", "zfListId-12"),
                question(2, "Item", "zfListId-12", null), question(3, "No list id", "zfListId", null));
        // A "zfListId" type with no id starts no picker.
        card(quiz, 2).findViewById(R.id.tvListItem).performClick();
        assertNull(shadowOf(quiz).getNextStartedActivityForResult());
        quiz.findViewById(R.id.btnAddItem).performClick(); // the quantity picker is left with back
        // The quantity picker is left with a cancel, so it has no pick to hand on.
        shadowOf(quiz).receiveResult(next(quiz).intent, Activity.RESULT_CANCELED, null);

        TextView item = card(quiz, 1).findViewById(R.id.tvListItem);
        pickFrom(quiz, item, ListSelectActivity.class, R.id.lvListItems, 0);
        assertEquals("A1 - Box", text(item));
        // The list question's pick must not add a row to the quantity question.
        assertEquals(0, ((ViewGroup) quiz.findViewById(R.id.llItems)).getChildCount());
    }

    // ------------------------------------------------------------------------------------------ //

    private QuizActivity open(int required, JSONObject... questions) {
        formId = QuizTestSupport.storeForm(new JSONArray(Arrays.asList(questions)).toString(), required);
        return QuizTestSupport.start(formId, -1, false).get();
    }

    /**
     * Only for saves that succeed: it asserts the quiz finishes, then parses the answers stored
     * for formId.
     */
    private JSONArray save(QuizActivity quiz) throws Exception {
        quiz.findViewById(R.id.llSaveQuiz).performClick();
        assertTrue(quiz.isFinishing());
        return new JSONArray(QuizTestSupport.storedForm(formId).getAnswers());
    }

    /**
     * Question cards are children of llQuizContent in form order, so the index matches the
     * question's place in the form.
     */
    private static View card(QuizActivity quiz, int index) {
        return ((ViewGroup) quiz.findViewById(R.id.llQuizContent)).getChildAt(index);
    }

    /**
     * String.valueOf turns a null text into "null" rather than throwing; works for EditText too,
     * since it is a TextView.
     */
    private static String text(View view) {
        return String.valueOf(((TextView) view).getText());
    }

    /**
     * Takes the next intent started for a result and fails if none was started; each call uses one
     * up.
     */
    private static IntentForResult next(Activity activity) {
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);
        return started;
    }

    /**
     * Checks the intent targets the expected screen, then builds it with that intent through
     * create, start and resume, so it sees the extras.
     */
    private static <T extends Activity> T drive(Class<T> type, IntentForResult started) {
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /** Hands the finished screen's result back to QuizActivity, as Android does. */
    private static void deliver(QuizActivity quiz, IntentForResult started, Activity done) {
        // The child must have finished, or it would have no result to hand back.
        assertTrue(done.isFinishing());
        // The result goes back under the original intent, so the quiz matches it to the request
        // code it used.
        shadowOf(quiz).receiveResult(started.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        idle();
    }

    private static void idle() {
        // Runs the main looper's pending tasks, so updates posted by results or dialog clicks take
        // effect before assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the picker from the view, picks the row at position and hands the result back. */
    private static <T extends Activity> T pickFrom(QuizActivity quiz, View open, Class<T> type, int listId, int position) {
        open.performClick();
        IntentForResult started = next(quiz);
        T picker = drive(type, started);
        ListView list = picker.findViewById(listId);
        // getView with no recycled view builds the row; performItemClick then calls the list's
        // click listener with that row's position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        deliver(quiz, started, picker);
        return picker;
    }

    private static List<String> labels(Activity picker, int listId) {
        ListView list = picker.findViewById(listId);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each label is the adapter item's string form.
            labels.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return labels;
    }

    /**
     * With one question, the question total and the form total must match; both are joined so one
     * assertion reports them.
     */
    private static void assertTotals(QuizActivity quiz, String total) {
        assertEquals(total + "|" + total, text(quiz.findViewById(R.id.tvQuestionTotal)) + "|" + text(quiz.findViewById(R.id.tvTotal)));
    }

    /**
     * Checks the scan request code and the scanner screen, then delivers the given result
     * directly; the scanner itself is never built.
     */
    private static void scan(QuizActivity quiz, int index, Class<?> scanner, int resultCode, Intent read) {
        card(quiz, index).findViewById(R.id.ivTakeCode).performClick();
        IntentForResult scan = next(quiz);
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
        assertEquals(scanner.getName(), scan.intent.getComponent().getClassName());
        shadowOf(quiz).receiveResult(scan.intent, resultCode, read);
    }

    /** Opens the camera from the view; the camera app writes a picture (or nothing); returns CameraActivity's result. */
    private Intent takePhoto(QuizActivity quiz, View open, boolean writes) throws Exception {
        open.performClick();
        IntentForResult started = next(quiz);
        CameraActivity camera = drive(CameraActivity.class, started);
        // CameraActivity starts the system capture itself, with EXTRA_OUTPUT pointing into its
        // FileProvider.
        IntentForResult capture = next(camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(CameraActivity.FILE_PROVIDER_AUTHORITY, output.getAuthority());
        if (writes) { // Robolectric cannot write through the content URI: write to the file behind it
            // A URI path "/media/<rest>" maps to "<external files folder>/<rest>".
            File file = new File(app.getExternalFilesDir(null), output.getPath().substring("/media/".length()));
            try (FileOutputStream out = new FileOutputStream(file)) {
                // A few non-empty bytes are enough for the capture to count as written.
                out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
            }
        }
        // The capture result carries no data; CameraActivity judges only by the file.
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);
        // The camera screen returns OK only when the file was written, and cancels otherwise.
        assertEquals(writes ? Activity.RESULT_OK : Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
        deliver(quiz, started, camera);
        return shadowOf(camera).getResultIntent();
    }

    /** Opens SignatureActivity from the view, draws, clears the pad unless kept, saves; returns its result. */
    private static Intent sign(QuizActivity quiz, View open, boolean keep) {
        open.performClick();
        IntentForResult started = next(quiz);
        SignatureActivity signature = drive(SignatureActivity.class, started);
        View pad = signature.findViewById(R.id.signaturePad);
        // Three events draw one stroke from (10,10) through (60,40) to (90,20) over 20 ms.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 90, 20, 0));
        if (!keep) {
            signature.findViewById(R.id.btnClearSignature).performClick();
        }
        signature.findViewById(R.id.btnSaveSignature).performClick();
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(signature).getResultCode());
        deliver(quiz, started, signature);
        return shadowOf(signature).getResultIntent();
    }

    /**
     * Inserts and commits a list item before the quiz opens; the returned row id is what the
     * picker later sends as selectedListId.
     */
    private long storeItem(long listId, String code, String title, String description, float value) {
        ListItem item = new ListItem();
        item.setListId(listId);
        item.setCode(code);
        item.setTitle(title);
        item.setDescription(description);
        item.setValue(value);
        ListItemDao dao = new ListItemDao(app);
        long id = dao.insert(item);
        dao.commit();
        return id;
    }

    /**
     * Code and extra fields may be null; the returned id goes into portfolios or is the customer
     * the quiz starts with.
     */
    private long storeCustomer(String code, String name, String extraFields) {
        CustomerProfile customer = new CustomerProfile();
        customer.setCode(code);
        customer.setName(name);
        customer.setExtraFields(extraFields);
        CustomerManager customers = CustomerManagerFactory.getInstance(app);
        long id = customers.add(customer);
        customers.save();
        return id;
    }

    /**
     * Saves the quiz's user, with APP_USER_ID, and the given portfolio text, which limits the
     * customers the picker lists.
     */
    private void storeUser(String portfolio) {
        AppUser user = new AppUser();
        user.setId(QuizTestSupport.APP_USER_ID);
        user.setPortfolio(portfolio);
        AppUserManagerFactory.getInstance(app).save(user);
    }
}
