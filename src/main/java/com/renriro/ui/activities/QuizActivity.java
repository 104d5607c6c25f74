package com.renriro.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.renriro.R;
import com.renriro.adapters.OptionsAdapter;
import com.renriro.app.ZmActivity;
import com.renriro.general.AppUtils;
import com.renriro.general.ImageStorage;
import com.renriro.ui.activities.camera.CameraActivity;
import com.renriro.ui.activities.scan.CaptureLandscapeActivity;
import com.renriro.ui.activities.scan.CapturePortraitActivity;
import com.renriro.ui.dialogs.QuantityDialog;
import com.renriro.ui.fragments.dialogs.DatePickerDialogFragment;
import com.renriro.ui.fragments.dialogs.TimePickerDialogFragment;
import com.renriro.ui.validation.FilterValidation;
import com.renriro.ui.widgets.NumericInputWatcher;
import com.renriro.ui.widgets.SoundRecordButton;
import com.renriro.ui.widgets.TextInputWatcher;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.llollox.androidtoggleswitch.widgets.ToggleSwitch;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.squareup.picasso.Picasso;
import com.brarinix.zoemob.api.customer.CustomerManager;
import com.brarinix.zoemob.api.customer.CustomerManagerFactory;
import com.brarinix.zoemob.api.db.AppUser;
import com.brarinix.zoemob.api.db.CustomerProfile;
import com.brarinix.zoemob.api.db.FileDao;
import com.brarinix.zoemob.api.db.FileRecord;
import com.brarinix.zoemob.api.db.FormSchema;
import com.brarinix.zoemob.api.db.ListItem;
import com.brarinix.zoemob.api.db.LocationRecord;
import com.brarinix.zoemob.api.permissions.PermissionUtils;
import com.brarinix.zoemob.api.events.SyncRequestEvent;
import com.brarinix.zoemob.api.form.FormRepository;
import com.brarinix.zoemob.api.form.QuizManagerFactory;
import com.brarinix.zoemob.api.form.model.FormQuestion;
import com.brarinix.zoemob.api.form.model.InputFilter;
import com.brarinix.zoemob.api.location.LocationManager2;
import com.brarinix.zoemob.api.location.LocationManagerFactory;
import com.brarinix.zoemob.api.media.MediaStore;
import com.brarinix.zoemob.api.media.MediaStoreFactory;
import com.brarinix.zoemob.api.settings.SettingsFactory;
import com.brarinix.zoemob.api.appuser.AppUserManager;
import com.brarinix.zoemob.api.appuser.AppUserManagerFactory;
import com.brarinix.zoemob.api.util.DateUtils;
import com.brarinix.zoemob.api.util.Logger;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/****************************************************************************************************
 * QuizActivity
 */
public class QuizActivity extends ZmActivity {
    /**
     * Tag object attached to photo and signature views. The path starts as a key built from
     * company id, form remote id, question id and device id, and onActivityResult replaces it with
     * the s3Key returned by the capture screen. The complement flag tells the click listeners
     * whether to look up the column A or the column B sibling views, since both columns use the
     * same listener instances.
     */
    class MediaTag {
        private String path;
        private long questionId;
        private boolean complement;

        public MediaTag(String path, long questionId, boolean complement) {
            this.path = path;
            this.questionId = questionId;
            this.complement = complement;
        }

        public final String getPath() {
            return path;
        }

        public final void setPath(String s) {
            path = s;
        }

        public final boolean isComplement() {
            return complement;
        }
    }

    /**
     * Adds the uploaded flag that collectAnswer requires to be true before a signature counts as
     * answered. A new tag starts with uploaded false, and setSignatureFlag switches it after
     * SignatureActivity returns a result for request code 6330.
     */
    final class SignatureTag extends MediaTag {
        private boolean uploaded = false;

        public SignatureTag(String path, long questionId, boolean isComplement, boolean uploaded) {
            super(path, questionId, isComplement);
            this.uploaded = false;
        }

        public final boolean isUploaded() {
            return uploaded;
        }

        public final void setUploaded(boolean b) {
            uploaded = b;
        }
    }
    
    /**
     * Same shape as SignatureTag but for photos; the uploaded flag is set by the camera result
     * (10056) and cleared by the preview result (4331), and collectAnswer only writes a photo
     * answer while it is true.
     */
    final class PhotoTag extends MediaTag {
        private boolean uploaded = false;

        public PhotoTag(String path, long questionId, boolean isComplement, boolean uploaded) {
            super(path, questionId, isComplement);
            this.uploaded = false;
        }

        public final boolean isUploaded() {
            return uploaded;
        }

        public final void setUploaded(boolean b) {
            uploaded = b;
        }
    }
    
    /**
     * Per-question metadata that addQuestionRow stores as the tag of each card's inner
     * LinearLayout. collectAnswers reads it once per card to get the question id, the column A and
     * B types, the optional flags and the filter lists used for every row of that card, including
     * duplicated rows.
     */
    final class QuestionTag {
        private String title;
        private long questionId;
        private List<InputFilter> filters;
        private List<InputFilter> complementFilters;
        private boolean optional = false; // Question not optional by default
        private boolean complementOptional = false; // Complement not optional by default
        /**
         * The empty-string defaults matter: collectAnswers calls equalsIgnoreCase and contains on
         * both types for every row, so a question without a complement still has a non-null
         * complement type to test.
         */
        private String type = "";
        private String complementType = "";

        public final void setTitle(String s) {
            title = s;
        }

        public final boolean isOptional() {
            return optional;
        }

        public final void setOptional(boolean b) {
            optional = b;
        }

        public final boolean isComplementOptional() {
            return complementOptional;
        }

        public final void setComplementOptional(boolean b) {
            complementOptional = b;
        }

        public final long getQuestionId() {
            return questionId;
        }

        public final void setQuestionId(long l) {
            questionId = l;
        }

        public final String getType() {
            return type;
        }

        public final void setType(String s) {
            type = s;
        }

        public final String getComplementType() {
            return complementType;
        }

        public final void setComplementType(String s) {
            complementType = s;
        }

        public final List<InputFilter> getFilters() {
            return filters;
        }

        public final void setFilters(List<InputFilter> list) {
            filters = list;
        }

        public final List<InputFilter> getComplementFilters() {
            return complementFilters;
        }

        public final void setComplementFilters(List<InputFilter> list) {
            complementFilters = list;
        }

        @Override
        public final String toString() {
            return "QuestionTag{" +
                    "questionId=" + questionId +
                    ", isOptional=" + optional +
                    ", isComplementOptional=" + complementOptional +
                    ", type='" + type + '\'' +
                    ", complementType='" + complementType + '\'' +
                    '}';
        }
    }

    /**
     * Kept as the tag of a scan EditText after a read that timed out or failed its filters. The
     * retry count is shown in the field text, so each further failure increments it, and each
     * setter sets its own flag while clearing the other, so at most one of incorrect and scanError
     * is true at a time.
     */
    final class ScanRetryTag {
        private int retryCount = 0;
        private boolean incorrect = false;
        private boolean scanError = false;

        public final int getRetryCount() {
            return retryCount;
        }

        public final void setRetryCount(int i) {
            retryCount = i;
        }

        public final void setIncorrect(boolean b) {
            if (scanError)
                scanError = false;

            incorrect = true;
        }

        public final void setScanError(boolean b) {
            if (incorrect)
                incorrect = false;

            scanError = true;
        }
    }

    /**
     * Both fields point to this instance; they are assigned first thing in onCreate so anonymous
     * listeners and helper code can reach the context and the activity's fields.
     */
    public Context context;
    private QuizActivity activity;
    private LocationManager2 locationManager;
    private CustomerManager customerManager;
    private FormRepository quizManager;
    private Long appUserId;
    private Long companyId;
    private Long customerId;
    private AppUser appUser;
    private String deviceId;
    private CustomerProfile customer;
    private FormSchema quiz;
    private LayoutInflater inflater;
    private LinearLayout questionContainer;
    private ScrollView scrollView;
    private DatePickerDialogFragment datePicker;
    private TimePickerDialogFragment timePicker;
    /**
     * Watchers are stored under incrementing integer keys (0 for the first one bound, then 1, 2,
     * ...) so removeWatchers can detach each one from its EditText; removeWatchers also sets the
     * maps to null.
     */
    private Integer textWatcherKey = 0;
    private HashMap<Integer, TextInputWatcher> textWatchers = new HashMap<>();
    private Integer numberWatcherKey = 0;
    private HashMap<Integer, NumericInputWatcher> numberWatchers = new HashMap<>();
    private MediaStore mediaStore;
    /**
     * Extra-field values of the selected customer, keyed by extra field config id.
     * fillCustomerNames copies them into the hints of ZfCustomer filters; the map stays empty when
     * no customer id was passed in.
     */
    private HashMap<String, String> customerNames = new HashMap<>();
    private boolean hasChanges = false;
    private Calendar calendar = Calendar.getInstance();
    /**
     * Pending scan target: the scanner icon click stores the question, the column and the EditText
     * here before the scan starts, and onActivityResult reads them when the scan result arrives.
     */
    private FormQuestion scanQuestion = null;
    private EditText scanEditText = null;
    private Boolean scanComplement = null;
    /**
     * Holds the scan start time in milliseconds; onActivityResult overwrites it with the elapsed
     * time when a scan returns no content, to tell a timeout from a cancel.
     */
    private Long scanStartTime = null;
    /**
     * Image and icon of the photo or signature column whose capture is pending. Both click
     * listeners fill the pair, whichever one was tapped, so onActivityResult can toggle the
     * visibility of both and update their shared tag.
     */
    private ImageView photoIconView = null;
    private ImageView photoView = null;
    private ImageView signatureIconView = null;
    private ImageView signatureView = null;
    /**
     * Pending long-text target, set by the click in bindNoteClick and cleared again by the 3567
     * result handler after it has written the note back.
     */
    private FormQuestion noteQuestion = null;
    private TextView noteTextView = null;
    private Boolean noteComplement = null;
    /**
     * Only set when at least one quantity question exists; updateTotals writes the grand total of
     * all quantity questions into it.
     */
    private TextView totalTextView = null;
    /**
     * Row awaiting a list selection (request code 4736) when quantityItemsContainer is null; the
     * result handler stores the chosen ListItem as its tag and clears this field.
     */
    private RelativeLayout listItemRow = null;
    /**
     * Row awaiting a customer pick (request code 2); it is never cleared, so it always refers to
     * the last portfolio row tapped.
     */
    private RelativeLayout portfolioRow = null;
    /**
     * Saved in onStop and restored in onResume, so returning from a child activity shows the form
     * at the same place.
     */
    private int scrollPosition = 0;
    private int inputBgColor = 0;
    /**
     * Background drawables swapped in by collectAnswer: the required variants mark an empty
     * required field or a blocked value, the plain variants restore the look once the field has a
     * valid value.
     */
    private Drawable requiredBg = null;
    private Drawable spinnerBg = null;
    private Drawable spinnerRequiredBg = null;
    private Drawable photoSignatureBg = null;
    private Drawable photoSignatureRequiredBg = null;
    /**
     * Every inflated quantity row (layout code 15) in creation order; updateTotals sums the items
     * of each, and the remove button of a duplicated row takes that row out of this list.
     */
    private ArrayList<View> quantityRows = new ArrayList<>();
    private int iconPadding = 0;
    /**
     * Set true by showFilterMessage when any filter configuration is incompatible. Nothing in this
     * class resets it, so a single incompatible question makes the save button refuse to save for
     * the whole session.
     */
    public boolean hasIncompatibleFilter = false;
    /**
     * Space in pixels (30dp) left above a field when scrollToView brings it into sight.
     */
    private int scrollMargin;

    private Toast toast;

    /**
     * These four fields are static and therefore shared by all instances. onCreate resets
     * enforceRequired and hasQuantity for each form it opens; addQuestionRow declares a local of
     * the same name as hasQuantity, so only onCreate sets this field.
     */
    private static boolean standalone;
    private static int signatureCount;
    private Drawable questionIcon;
    private static boolean enforceRequired;
    private Drawable deleteIcon;
    private NumberFormat numberFormat;
    private static boolean hasQuantity;

    // ******************************************************************************************** //
    // onCreate
    // ******************************************************************************************** //

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The inflater is needed before any row is built, because addQuestionRow, addComplementRow
        // and the result handler inflate all rows through it.
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        context = this;
        activity = this;

        setContentView(R.layout.quiz_activity);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 6dp padding applied around the copy icon of the duplicate button on a first row;
        // duplicated rows use a remove icon without padding.
        iconPadding = AppUtils.dpToPx(6, context);
        scrollMargin =  AppUtils.dpToPx(30, context);

        // One drawable instance shared by every row's ivIcon view through bindQuestionIcon.
        questionIcon =
                new IconicsDrawable(this)
                        .icon(FontAwesome.Icon.faw_question_circle)
                        .colorRes(R.color.form_icon_question)
                        .sizeDp(15)
        ;

        // Shared by the remove button of every quantity item row created in onActivityResult.
        deleteIcon = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_delete).colorRes(R.color.white).sizeDp(25).paddingDp(6);
        // Formats unit values, subtotals and totals with the device locale's grouping and decimal
        // marks; for example 1234.5 is shown as "1,234.5" in an English locale and "1.234,5" in a
        // German one.
        numberFormat = NumberFormat.getInstance(Locale.getDefault());

        inputBgColor = ContextCompat.getColor(context, R.color.form_edittext_bg);
        requiredBg = ContextCompat.getDrawable(context, R.drawable.input_required_bg);
        spinnerBg = ContextCompat.getDrawable(context, R.drawable.bg_spinner_quiz_blue);
        spinnerRequiredBg = ContextCompat.getDrawable(context, R.drawable.bg_spinner_required_quiz);
        photoSignatureBg = ContextCompat.getDrawable(context, R.drawable.bg_quiz_photo_signature_blue);
        photoSignatureRequiredBg = ContextCompat.getDrawable(context, R.drawable.bg_quiz_required_photo_signature);

        quizManager = QuizManagerFactory.getInstance(this);
        locationManager = LocationManagerFactory.getInstance(this);
        mediaStore = MediaStoreFactory.getInstance(context);
        customerManager = CustomerManagerFactory.getInstance(context);
        AppUserManager appUserManager = AppUserManagerFactory.getInstance(context);

        // The device id is part of every media key and answer context; a missing value closes the
        // screen below.
        deviceId = SettingsFactory.getInstance(this).getString("deviceId");

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Missing long extras read as -1; customerId -1 skips loading a customer, so
                // portfolio hints stay unchanged.
                appUserId = bundle.getLong("quizAppUserId", -1);
                companyId = bundle.getLong("quizCompanyId", -1);
                customerId = bundle.getLong("quizCustomerId", -1);
                standalone = bundle.getBoolean("isStandalone", false);

                appUser = appUserManager.getAppUser(appUserId);

                // The form is looked up by its local id; a null form closes the screen right
                // below.
                long quizId = bundle.getLong("quizID", -1);
                quiz = quizManager.getForm(quizId);
            }
        }

        // Without a form or a device id nothing can be built or keyed, so the screen shows an
        // error and finishes; the return stops onCreate before any view is looked up.
        if (quiz == null || deviceId == null) {
            Toast.makeText(
                    this,
                    getString(R.string.quiz_error_to_open),
                    Toast.LENGTH_LONG
            ).show();
            finish();
            return;
        }

        // Required checking is on only when the form's required flag is exactly 1. When it is off,
        // empty fields never stop a save; only a blocking filter result can still stop one.
        enforceRequired = quiz.getRequired() == 1;
        hasQuantity = false;

        // Set our AppCompat Toolbar as the action bar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar returns the toolbar just installed by setSupportActionBar, which is
        // why it is called right after it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.quiz));
        actionBar.setSubtitle(quiz.getName());

        // Set layout variables
        questionContainer = findViewById(R.id.llQuizContent);
        scrollView = findViewById(R.id.svScrollView);
        LinearLayout llSaveQuiz = findViewById(R.id.llSaveQuiz);
        llSaveQuiz.setOnClickListener(saveListener);

        // A customer is only loaded for an id of 0 or more; its extra-field values become hints
        // through fillCustomerNames, which runs for each question as rows are built.
        if (customerId >= 0) {
            customer = customerManager.getCustomer(customerId);
            customerNames = customer.getExtraFieldValues(context, false, true);
        }

        List<FormQuestion> questions = quiz.getColumnDefinitions();
        // finish() only schedules the close; with no questions the loop below just adds no cards.
        if (questions.size() <= 0) {
            Toast.makeText(
                    this,
                    getString(R.string.quiz_without_questions),
                    Toast.LENGTH_LONG
            ).show();

            finish();
        }

        // Create the quiz questions rows and form
        for (FormQuestion question : questions) {
            if (question == null) {
                continue;
            }

            // Questions with status "i" (any case) are skipped here and also when the save
            // listener counts required columns, so both counts cover the same questions.
            String status = question.getStatus();
            if (!TextUtils.isEmpty(status) && status.equalsIgnoreCase("i")) {
                continue;
            }

            String mainType = question.getColumnAAnswerType();
            if (question.hasColumnBAnswerType()) {
                String complementType = question.getColumnBAnswerType();

                // When only the complement is a quantity type, the two types are swapped so the
                // quantity list is always column A and the item-list type moves to the complement.
                // Example: type "zfListId-12" with complement "quantity" becomes type "quantity"
                // with complement "zfListId-12", and bindQuantityAdd later reads 12 from the
                // complement. The setters are called on the FormQuestion instances returned by
                // quiz.getColumnDefinitions().
                if ((mainType.contains("quantity") || complementType.contains("quantity")) && !mainType.contains("quantity")) {
                    question.setColumnBAnswerType(mainType);
                    question.setColumnAAnswerType(complementType);
                    mainType = complementType;
                }
            }

            // Maps each answer type to the layout code used by addQuestionRow. Exact names are
            // compared case-insensitively, while quantity, zfListId, longtext and portfolio match
            // by substring; quantity is tested before zfListId, so a swapped quantity question
            // always becomes code 15. Any other type string, such as a JSON array of option
            // labels, falls back to code 3, a select.
            if (mainType.equalsIgnoreCase("string")) {
                addQuestionRow(question, 0, null);
            } else if (mainType.equalsIgnoreCase("number")) {
                addQuestionRow(question, 1, null);
            } else if (mainType.equalsIgnoreCase("boolean")) {
                addQuestionRow(question, 2, null);
            } else if (mainType.equalsIgnoreCase("date")) {
                addQuestionRow(question, 4, null);
            } else if (mainType.equalsIgnoreCase("time")) {
                addQuestionRow(question, 5, null);
            } else if (mainType.equalsIgnoreCase("datetime")) {
                addQuestionRow(question, 6, null);
            } else if (mainType.equalsIgnoreCase("qrcode")) {
                addQuestionRow(question, 7, null);
            } else if (mainType.equalsIgnoreCase("barcode")) {
                addQuestionRow(question, 8, null);
            } else if (mainType.equalsIgnoreCase("picture")) {
                addQuestionRow(question, 9, null);
            } else if (mainType.equalsIgnoreCase("signature")) {
                addQuestionRow(question, 10, null);
            } else if (mainType.equalsIgnoreCase("audio")) {
                addQuestionRow(question, 11, null);
            } else if (mainType.contains("quantity")) {
                addQuestionRow(question, 15, null);
                hasQuantity = true;
            } else if (mainType.contains("zfListId")) {
                addQuestionRow(question, 12, null);
            } else if (mainType.contains("longtext")) {
                addQuestionRow(question, 13, null);
            } else if (mainType.contains("portfolio")) {
                addQuestionRow(question, 14, null);
            } else {
                addQuestionRow(question, 3, null);
            }
        }

        // A single total card is appended after all question cards when any quantity question
        // exists; its tvTotal view becomes totalTextView for updateTotals.
        if (hasQuantity) {
            CardView cardview = new CardView(this);
            cardview.setCardElevation(AppUtils.dpToPx(2, context));
            cardview.setRadius((float) AppUtils.dpToPx(4, context));
            cardview.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white));
            int margin = AppUtils.dpToPx(-8, context);
            cardview.setContentPadding(
                    AppUtils.dpToPx(15, context),
                    margin,
                    AppUtils.dpToPx(15, context),
                    margin
            );

            RelativeLayout totalContainer = (RelativeLayout) inflater.inflate(
                    R.layout.quiz_question_total, questionContainer, false
            );

            cardview.addView(totalContainer);
            // The card is added to questionContainer before its layout params are read, because
            // LinearLayout only assigns LinearLayout.LayoutParams on addView; the cast and the 6dp
            // margins depend on that order.
            questionContainer.addView(cardview);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cardview.getLayoutParams();
            int marginTotal = AppUtils.dpToPx(6, context);
            layoutParams.setMargins(marginTotal, marginTotal, marginTotal, marginTotal);

            TextView totalTitleView = totalContainer.findViewById(R.id.tvTotalTitle);
            totalTitleView.setText(getString(R.string.total) + ":");
            this.totalTextView = totalContainer.findViewById(R.id.tvTotal);
        }
    }

    // ******************************************************************************************** //
    // onResume
    // ******************************************************************************************** //

    @Override
    protected void onResume() {
        super.onResume();

        // Only a position above 0 needs restoring; the scroll is posted with a 400 ms delay so it
        // runs after the current resume work rather than immediately.
        if (scrollView != null && scrollPosition > 0) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    scrollView.setScrollY(scrollPosition);
                }
            }, 400);
        }
    }

    // ******************************************************************************************** //
    // onStop
    // ******************************************************************************************** //

    @Override
    protected void onStop() {
        super.onStop();

        if (scrollView != null) {
            // Stored here and not in onPause, so the position taken is the one when the form was
            // left for a child activity or the background.
            scrollPosition = scrollView.getScrollY();
        }
    }

    // ******************************************************************************************** //
    // onDestroy
    // ******************************************************************************************** //

    @Override
    protected void onDestroy() {
        // Watchers are detached before super.onDestroy; after a save has already removed them, the
        // null checks in removeWatchers make this call do nothing.
        removeWatchers();

        super.onDestroy();
    }

    // ******************************************************************************************** //
    // Scroll to required view
    // ******************************************************************************************** //

    private void scrollToView(ScrollView scrollView, View view){
        // Offset of the view inside the scroll view
        Point childOffset = new Point();
        // The walk starts at the view itself, so its own top is counted, then each ancestor's top
        // up to but not including the scroll view. Example: a view at top 40 in a row at 120 in a
        // card at 300 in a container at 0 gives 460; with scrollMargin 90 px (30dp at 3x density)
        // the scroll goes to 370.
        accumulateOffset(scrollView, view.getParent(), view, childOffset);

        Logger.debug("QuizFocusView", "childOffset.y: " + childOffset.y);

        // Get offset calculation
        int offset = childOffset.y - scrollMargin;

        // Make sure minimum is met
        if (offset < 0) {
            offset = 0;
        }

        Logger.debug("QuizFocusView", "offsetMargin: " + offset);

        scrollView.smoothScrollTo(0, offset);
    }

    // Recursively accumulate offset by parent
    private void accumulateOffset(ViewGroup viewGroup, ViewParent parent, View child, Point offset) {
        // viewGroup must be an ancestor of child: the recursion stops only when the current parent
        // equals it, adding one view's left and top per level.
        ViewGroup current = (ViewGroup) parent;
        View view = child;

        // Add the left and top
        offset.x += view.getLeft();
        offset.y += view.getTop();

        // Termination of recursion, return
        if (current.equals(viewGroup)) {
            return;
        }

        // Recurse
        accumulateOffset(viewGroup, current.getParent(), current, offset);
    }

    // ******************************************************************************************** //
    // On ActionBar Button Selected
    // ******************************************************************************************** //

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A null item counts as handled. The toolbar's up arrow runs onBackPressed, so it also
        // triggers the media file cleanup done there.
        if (item == null) {
            return true;
        }

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // ******************************************************************************************** //
    // On BackButton pressed
    // ******************************************************************************************** //

    @Override
    public void onBackPressed() {
        // super runs first and closes the screen; then mediaStore.remove is called for every file
        // record linked to this form id, which includes photos and signatures captured in this
        // session without saving.
        super.onBackPressed();

        for (FileRecord fileRecord : new FileDao(context).findByFormId(quiz.getId())) {
            mediaStore.remove(fileRecord.getId());
        }
    }

    // ******************************************************************************************** //
    // Save Listener
    // ******************************************************************************************** //

    private View.OnClickListener saveListener = new View.OnClickListener() {
        // Save order: an incompatible filter configuration refuses first, then collectAnswers
        // validates and builds the JSON, then the number of answered columns is compared with the
        // number of required columns before anything is stored.
        public void onClick(View v) {
            if (hasIncompatibleFilter) {
                // The previous toast is cancelled so repeated taps replace the message instead of
                // queueing several.
                if (toast != null) {
                    toast.cancel();
                }

                toast = Toast.makeText(
                        context,
                        getString(R.string.incompatible_filter_save_quiz),
                        Toast.LENGTH_SHORT
                );

                toast.show();

                return;
            }

            // null here means that a required or blocked field stopped collection, with that view
            // already highlighted and scrolled to, or that collection failed.
            JSONArray answers = collectAnswers();
            if (isFinishing()) {
                // No location: collectAnswers has shown the error and closed the form.
                return;
            }

            // Counts required columns over all active questions, with the same null and status "i"
            // skips as onCreate. Example: one question with a required main and required
            // complement, one with an optional main, and one with a required main only give col1 =
            // 2 and col2 = 1, so 3 answered columns are needed.
            int questionsToAnswerCol1 = 0;
            int questionsToAnswerCol2 = 0;

            for (FormQuestion question : quiz.getColumnDefinitions()) {
                if (question == null) {
                    continue;
                }

                String status = question.getStatus();
                if (!TextUtils.isEmpty(status) && status.equalsIgnoreCase("i")) {
                    continue;
                }

                if (!question.isColumnAOptional()) {
                    questionsToAnswerCol1++;
                }

                if (question.hasColumnBAnswerType() && !question.isColumnBOptional()) {
                    questionsToAnswerCol2++;
                }
            }

            // Counts columnAAnswer and columnBAnswer keys across all collected objects. Each
            // quantity item adds two keys and each duplicated row adds its own, so the comparison
            // is between totals, not question by question.
            int answersValid = 0;
            int answersCount = answers != null ? answers.length() : 0;
            if (answersCount > 0) {
                for (int i = 0; i < answersCount; i++) {
                    try {
                        JSONObject answer = answers.getJSONObject(i);
                        if (answer != null) {
                            if (answer.has("columnAAnswer")) {
                                answersValid++;
                            }

                            if (answer.has("columnBAnswer")) {
                                answersValid++;
                            }
                        }
                    } catch (Exception err) {
                        Logger.debug(getClass().getSimpleName(), "Error to load answer!");
                    }
                }
            }

            int questionsToValidate = questionsToAnswerCol1 + questionsToAnswerCol2;
            // Save is refused only when required checking is on, something is required and fewer
            // columns were answered than required.
            if (enforceRequired && questionsToValidate > 0 && answersValid < questionsToValidate) {
                if (toast != null) {
                    toast.cancel();
                }

                toast = Toast.makeText(
                        context,
                        getString(R.string.need_answer_the_questions),
                        Toast.LENGTH_SHORT
                );

                toast.show();

                return;
            }

            // A blocked or failed collection saves nothing, even when required checks are off.
            if (answers == null) {
                return;
            }

            // The form gets status "w", the serialized answer array, the answered flag 1 and the
            // current time converted by DateUtils.toTimestamp, then is persisted below.
            quiz.setSyncStatus("w");
            quiz.setAnswers(answers.toString());
            quiz.setAnswered(1);
            quiz.setAnsweredAt(DateUtils.toTimestamp(System.currentTimeMillis()));

            AppUtils.prepareSave(activity);
            // A SyncRequestEvent is posted on the default EventBus after AppUtils.prepareSave runs
            // and before quizManager.save stores the form.
            EventBus.getDefault().post(new SyncRequestEvent(5));

            // Standalone forms take status "a" instead of "w", and the media store is asked to
            // update record status with the values "w" and "n".
            if (standalone) {
                quiz.setSyncStatus("a");
                mediaStore.updateStatus("w", "n");
            }

            quizManager.save(quiz);

            if (toast != null) {
                toast.cancel();
            }

            toast = Toast.makeText(
                    context,
                    getString(R.string.quiz_saved),
                    Toast.LENGTH_SHORT
            );

            toast.show();

            // RESULT_OK tells the calling screen that the form was saved; watchers are detached
            // before finishing so no listener stays on the discarded fields.
            setResult(RESULT_OK);

            removeWatchers();

            finish();
        }
    };

    // ******************************************************************************************** //
    // Select portfolio listener
    // ******************************************************************************************** //

    private View.OnClickListener selectCustomerListener = new View.OnClickListener() {
        // Opens the customer picker only when the tapped view has no CustomerProfile tag: the
        // select icon never has one, and the text view gets one only after a pick. The user's
        // portfolio is passed through a static field, and the static selectedCustomer is cleared
        // first so the request code 2 result cannot reuse an earlier pick.
        public void onClick(View view) {
            CustomerProfile customer = (CustomerProfile) view.getTag();
            if (customer != null) {
                return;
            }

            portfolioRow = (RelativeLayout) view.getParent();

            CustomersSelectActivity.userPortfolio = appUser.getPortfolio();
            Intent intent = new Intent(context, CustomersSelectActivity.class);
            intent.putExtra("zfAppUserId", appUserId);
            CustomersSelectActivity.selectedCustomer = null;
            startActivityForResult(intent, 2);
        }
    };

    /**
     * Clearing removes the CustomerProfile tag that collectAnswer reads as the answer and shows
     * the select icon again; the complement version below differs only in the text view id it
     * looks up.
     */
    private View.OnClickListener clearPortfolioListener = new View.OnClickListener() {
        public void onClick(View view) {
            RelativeLayout parent = (RelativeLayout) view.getParent();
            if (parent == null) {
                return;
            }

            TextView textView = parent.findViewById(R.id.tvPortfolioItem);
            ImageView imgDelete = parent.findViewById(R.id.ivIconDeleteItemPortfolio);
            ImageView imgSelect = parent.findViewById(R.id.ivIconSelectItemPortfolio);

            textView.setText(null);
            textView.setTag(null);
            imgDelete.setVisibility(View.GONE);
            imgSelect.setVisibility(View.VISIBLE);
        }
    };

    private View.OnClickListener clearPortfolioCompListener = new View.OnClickListener() {
        public void onClick(View view) {
            RelativeLayout parent = (RelativeLayout) view.getParent();
            if (parent == null) {
                return;
            }

            TextView textView = parent.findViewById(R.id.tvPortfolioItemComp);
            ImageView imgDelete = parent.findViewById(R.id.ivIconDeleteItemPortfolio);
            ImageView imgSelect = parent.findViewById(R.id.ivIconSelectItemPortfolio);

            textView.setText(null);
            textView.setTag(null);
            imgDelete.setVisibility(View.GONE);
            imgSelect.setVisibility(View.VISIBLE);
        }
    };

    // ******************************************************************************************** //
    // Quantity Dialog
    // ******************************************************************************************** //

    private LinearLayout quantityItemsContainer = null;
    QuantityDialog.OnQuantityChangeListener quantityChangeListener = new QuantityDialog.OnQuantityChangeListener() {
        @Override
        public void onQuantityChanged(View viewQuantity, int quantity) {
            // QuantityDialog calls this with the quantity TextView. The item row is two parents
            // up, and its unit-value Float tag times the new quantity gives the subtotal. Example:
            // unit 2.5 and quantity 4 give 10.0, shown through numberFormat and stored as the
            // Float tag that updateTotals sums, while the Integer tag on the quantity view is what
            // collectAnswer saves.
            if (viewQuantity == null) {
                return;
            }

            TextView tvQuantity = (TextView) viewQuantity;
            tvQuantity.setText("" + quantity);
            tvQuantity.setTag(quantity);

            LinearLayout itemRow = (LinearLayout) viewQuantity.getParent().getParent();
            TextView tvValUnit = itemRow.findViewById(R.id.tvValUnit);
            Float unitValue = (Float) tvValUnit.getTag();
            float subValue = quantity * unitValue;
            String subTotal = numberFormat.format(subValue);
            TextView tvSubTotal = itemRow.findViewById(R.id.tvSubTotal);
            tvSubTotal.setText("" + subTotal);
            tvSubTotal.setTag(subValue);

            updateTotals();
        }
    };

    // ******************************************************************************************** //
    // List Select listener
    // ******************************************************************************************** //

    private View.OnClickListener selectListItemListener = new View.OnClickListener() {
        public void onClick(View view) {
            // The Long tag is the list id set by bindListItem; a view without it, as when the type
            // could not be parsed, opens nothing.
            Long listId = (Long) view.getTag();
            if (listId == null) {
                return;
            }

            listItemRow = (RelativeLayout) view.getParent();
            // Clearing quantityItemsContainer makes the shared request code 4736 result go to
            // listItemRow rather than to a quantity list.
            quantityItemsContainer = null;
            ListItem selectedItem = null;

            try {
                selectedItem = (ListItem) listItemRow.getTag();
            } catch (Exception err) {
                Logger.debug(getClass().getName(), "Error to get QuizActivity!");
            }

            Intent intent = new Intent(context, ListSelectActivity.class);
            intent.putExtra("listId", listId);
            intent.putExtra("showValue", false);
            intent.putExtra("returnDesc", true);

            // The current selection, if any, is passed so the list screen can mark it.
            if (selectedItem != null) {
                intent.putExtra("selectedListId", selectedItem.getId());
            }

            startActivityForResult(intent, 4736);
        }
    };

    /**
     * Clearing removes the ListItem tag from the row, which is what collectAnswer reads, and shows
     * the select icon again; the main-column version below works the same way with tvListItem.
     */
    private View.OnClickListener clearListItemCompListener = new View.OnClickListener() {
        public void onClick(View view) {
            RelativeLayout parent = (RelativeLayout) view.getParent();
            if (parent == null) {
                return;
            }

            TextView textView = parent.findViewById(R.id.tvListItemComp);
            ImageView imgDelete = parent.findViewById(R.id.ivIconDeleteItemList);
            ImageView imgSelect = parent.findViewById(R.id.ivIconSelectItemList);

            textView.setText(null);
            imgDelete.setVisibility(View.GONE);
            imgSelect.setVisibility(View.VISIBLE);
            parent.setTag(null);
        }
    };

    private View.OnClickListener clearListItemListener = new View.OnClickListener() {
        public void onClick(View view) {
            RelativeLayout parent = (RelativeLayout) view.getParent();
            if (parent == null) {
                return;
            }

            TextView textView = parent.findViewById(R.id.tvListItem);
            ImageView imgDelete = parent.findViewById(R.id.ivIconDeleteItemList);
            ImageView imgSelect = parent.findViewById(R.id.ivIconSelectItemList);

            textView.setText(null);
            imgDelete.setVisibility(View.GONE);
            imgSelect.setVisibility(View.VISIBLE);
            parent.setTag(null);
        }
    };

    // ******************************************************************************************** //
    // Signature Listeners
    // ******************************************************************************************** //

    private View.OnClickListener signatureClickListener = new View.OnClickListener() {
        // Tapping the signature image records it and the matching icon of the same column, then
        // opens SignatureActivity with the tag's current path as s3Key; the request code 6330
        // result updates both views and their shared tag.
        public void onClick(View v) {
            activity.signatureView = (ImageView) v;
            SignatureTag st = (SignatureTag) activity.signatureView.getTag();
            if (!st.isComplement()) {
                RelativeLayout parent = (RelativeLayout) v.getParent();
                activity.signatureIconView = parent.findViewById(R.id.ivSignatureIconAnswer);
            } else {
                RelativeLayout parent = (RelativeLayout) v.getParent();
                activity.signatureIconView = parent.findViewById(R.id.ivSignatureIconCompAnswer);
            }

            activity.openSignature(st.getPath());
        }
    };

    /**
     * Tapping the shown photo records it and the matching icon, then opens the photo in preview
     * mode (hasPreview true) instead of the camera.
     */
    private View.OnClickListener photoClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            activity.photoView = (ImageView) v;
            PhotoTag pt = (PhotoTag) photoView.getTag();
            if (!pt.isComplement()) {
                RelativeLayout parent = (RelativeLayout) v.getParent();
                activity.photoIconView = parent.findViewById(R.id.ivPhotoIconAnswer);
            } else {
                RelativeLayout parent = (RelativeLayout) v.getParent();
                activity.photoIconView = parent.findViewById(R.id.ivPhotoIconCompAnswer);
            }

            activity.openPhotoCapture(pt.getPath(), true);
        }
    };

    /**
     * Tapping the signature icon records it and the matching image of the same column before
     * opening SignatureActivity, so the result handler always has both views.
     */
    private View.OnClickListener signatureIconClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            activity.signatureIconView = (ImageView) v;
            SignatureTag st = (SignatureTag) activity.signatureIconView.getTag();
            if (!st.isComplement()) {
                RelativeLayout parent = (RelativeLayout) v.getParent();
                activity.signatureView = parent.findViewById(R.id.ivSignatureAnswer);
            } else {
                RelativeLayout parent = (RelativeLayout) v.getParent();
                activity.signatureView = parent.findViewById(R.id.ivSignatureCompAnswer);
            }

            activity.openSignature(st.getPath());
        }
    };

    /**
     * Tapping the photo icon records it and the matching image, then opens the camera (hasPreview
     * false), whose result arrives as request code 10056.
     */
    private View.OnClickListener photoIconClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            activity.photoIconView = (ImageView) v;
            PhotoTag pt = (PhotoTag) photoIconView.getTag();
            if (!pt.isComplement()) {
                RelativeLayout parent = (RelativeLayout) v.getParent();
                activity.photoView = parent.findViewById(R.id.ivPhotoAnswer);
            } else {
                RelativeLayout parent = (RelativeLayout) v.getParent();
                activity.photoView = parent.findViewById(R.id.ivPhotoCompAnswer);
            }

            activity.openPhotoCapture(pt.getPath(), false);
        }
    };

    // ******************************************************************************************** //
    // Add rows
    // ******************************************************************************************** //

    private void addQuestionRow(FormQuestion question, int type, View view) {
        // Builds one question row. With view null it creates a new card holding a vertical
        // LinearLayout and appends it to questionContainer; with the duplicate button as view, the
        // card's LinearLayout is three parents above the button and another row of the same layout
        // code is appended to it, so a multi-row question's card holds one row per copy.
        boolean isComplement = false;

        LinearLayout parent;
        if (view == null) {
            parent = new LinearLayout(this);
            parent.setPadding(AppUtils.dpToPx(15, context), 0, AppUtils.dpToPx(30, context), 0);
            parent.setOrientation(LinearLayout.VERTICAL);

            CardView cardview = new CardView(this);
            cardview.setCardElevation(AppUtils.dpToPx(2, context));
            cardview.setRadius((float) AppUtils.dpToPx(4, context));
            cardview.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white));

            int margin = AppUtils.dpToPx(-8, context);
            cardview.setContentPadding(margin, margin, margin, margin);
            // The card is attached before its layout params are read, for the same reason as the
            // total card in onCreate.
            questionContainer.addView(cardview);
            cardview.addView(parent);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cardview.getLayoutParams();
            int marginCard = AppUtils.dpToPx(6, context);
            layoutParams.setMargins(marginCard, marginCard, marginCard, marginCard);
        } else {
            parent = (LinearLayout) view.getParent().getParent().getParent();
            // Marks a duplicated row; it decides whether bindAddComplement gives the button a
            // remove icon instead of the copy icon.
            isComplement = true;
        }

        // Set custom elements

        boolean hasCodeReader = false;
        boolean hasBarcodeReader = false;
        boolean hasSelect = false;
        boolean hasDate = false;
        boolean hasDateTime = false;
        boolean hasTime = false;
        boolean hasPhoto = false;
        boolean hasSignature = false;
        boolean hasAudio = false;
        boolean hasListItem = false;
        boolean hasPortfolio = false;
        boolean hasLong = false;
        boolean hasTextWatcher = false;
        boolean hasNumberWatcher = false;
        // This local shadows the static field of the same name, so building or duplicating a
        // quantity row here never touches the field set in onCreate.
        boolean hasQuantity = false;
        LinearLayout rl = null;

        switch (type) {
            case 1: // number
                rl = (LinearLayout) inflater.inflate(R.layout.quiz_question_number_row, parent, false);
                hasNumberWatcher = true;
                break;
            case 2: // boolean
                rl = (LinearLayout) inflater.inflate(R.layout.quiz_question_boolean_row, parent, false);
                break;
            case 3: // select
                rl = (LinearLayout) inflater.inflate(R.layout.quiz_question_select_row, parent, false);
                hasSelect = true;
                break;
            case 4: // date
                rl = (LinearLayout) inflater.inflate(R.layout.quiz_question_date_row, parent, false);
                hasDate = true;
                break;
            case 5: // time
                rl = (LinearLayout) inflater.inflate(R.layout.quiz_question_time_row, parent, false);
                hasTime = true;
                break;
            case 6: // dateTime
                rl = (LinearLayout) inflater.inflate(R.layout.quiz_question_datetime_row, parent, false);
                hasDateTime = true;
                break;
            case 7: // QrCode (Code reader)
                rl = (LinearLayout) inflater.inflate(R.layout.quiz_question_qrcode_barcode_row, parent, false);
                hasCodeReader = true;
                break;
            case 8: // Barcode (Code reader)
                rl = (LinearLayout) inflater.inflate(R.layout.quiz_question_qrcode_barcode_row, parent, false);
                hasBarcodeReader = true;
                break;
            case 9: // Photo
                rl = (LinearLayout) inflater.inflate(R.layout.quiz_question_photo_row, parent, false);
                hasPhoto = true;
                break;
            case 10: // Signature
                rl = (LinearLayout) inflater.inflate(R.layout.quiz_question_signature_row, parent, false);
                hasSignature = true;
                break;
            case 11: // Audio Recorder
                rl = (LinearLayout) inflater.inflate(R.layout.quiz_question_audio_row, parent, false);
                hasAudio = true;
                break;
            case 12: // List
                rl = (LinearLayout) inflater.inflate(R.layout.quiz_question_list_row, parent, false);
                hasListItem = true;
                break;
            case 13: // Long text
                rl = (LinearLayout) inflater.inflate(R.layout.quiz_question_long_text_row, parent, false);
                hasLong = true;
                break;
            case 14: // Portfolio
                rl = (LinearLayout) inflater.inflate(R.layout.quiz_question_portfolio_row, parent, false);
                hasPortfolio = true;
                break;
            case 15: // Quantity
                rl = (LinearLayout) inflater.inflate(R.layout.quiz_question_quantity_row, parent, false);
                hasQuantity = true;

                // Each quantity row, duplicates included, is registered so updateTotals can sum
                // its items.
                quantityRows.add(rl);
                break;
            case 0: // String
            default:
                rl = (LinearLayout) inflater.inflate(R.layout.quiz_question_text_row, parent, false);
                hasTextWatcher = true;
                break;
        }

        bindQuestionIcon(rl);
        setQuestionText(rl, question.getQuestion());

        // Set duplicate button

        if (question.isMultipleRows()) {
            bindAddComplement(rl, type, question, true, isComplement);
        } else {
            bindAddComplement(rl, type, question, false, false);
        }

        // Set custom listeners/watchers/behavior

        List<InputFilter> columnA = question.getInputFiltersA();
        List<InputFilter> columnB = question.getInputFiltersB();

        // fillCustomerNames changes the hints on these filter objects in place, so the watchers
        // and tags built below see the customer values.
        if (columnA != null && columnA.size() > 0) {
            fillCustomerNames(columnA);
        }

        if (columnB != null && columnB.size() > 0) {
            fillCustomerNames(columnB);
        }

        // A QuestionTag is built for every row but stored on the card, so a duplicated row
        // replaces the card's tag with an equal one for the same question.
        QuestionTag qt = new QuestionTag();
        qt.setTitle(question.getQuestion());
        qt.setOptional(question.isColumnAOptional());
        qt.setQuestionId(question.getQuizQuestionId());
        qt.setType(question.getColumnAAnswerType());
        qt.setFilters(columnA);
        qt.setComplementFilters(columnB);

        if (hasCodeReader || hasBarcodeReader) {
            bindCodeScanner(rl, question, hasBarcodeReader);
        }

        if (hasSelect) {
            bindSelectOptions(rl, question.getColumnAAnswerType());
        }

        if (hasDate || hasDateTime) {
            bindDatePicker(rl);
        }

        if (hasTime || hasDateTime) {
            bindTimePicker(rl);
        }

        if (hasPhoto) {
            bindPhoto(rl, question, false);
        }

        if (hasSignature) {
            bindSignature(rl, question, false);
        }

        if (hasAudio) {
            bindSoundRecorder(rl, question, false);
        }

        if (hasListItem) {
            bindListItem(rl, question, false);
        }

        if (hasPortfolio) {
            bindPortfolio(rl, false);
        }

        if (hasLong) {
            bindNoteClick(rl, question, false);
        }

        if (hasTextWatcher) {
            bindTextWatcher(rl, question, false);
        }

        if (hasNumberWatcher) {
            bindNumberWatcher(rl, question, false);
        }

        if (hasQuantity) {
            bindQuantityAdd(rl, question);
        }

        // Quantity questions keep their list type as complement type but get no complement row,
        // because the items container llItems holds the column B data; the complement flags and
        // type are still recorded for collectAnswer.
        if (question.hasColumnBAnswerType()) {
            if (!hasQuantity) {
                addComplementRow(rl, question);
            }

            qt.setComplementOptional(question.isColumnBOptional());
            qt.setComplementType(question.getColumnBAnswerType());
        }

        // Runs after the complement row is added, so the complement message view
        // tvComplementInputFilter can be found inside the row.
        applyInputFilters(rl, question);

        // The tag goes on the card's LinearLayout, not on the row, because collectAnswers reads it
        // once per card.
        parent.setTag(qt);
        parent.addView(rl);
    }

    // ******************************************************************************************** //
    // Managers
    // ******************************************************************************************** //

    private void applyInputFilters(LinearLayout rl, FormQuestion question) {
        // Checks each column's filter configuration without a value (null) while the form is
        // built, with the number flag taken from the type name; a warning is shown under the row
        // in the main or complement message view.
        if (question == null) {
            return;
        }

        // Main Filters

        FilterValidation mainFilterValidation = new FilterValidation(
                null,
                question.getColumnAAnswerType().equalsIgnoreCase("number"),
                question.getInputFiltersA()
        );

        if (mainFilterValidation.hasWarning()) {
            showFilterMessage(rl, mainFilterValidation, question.getColumnAAnswerType(), R.id.tvMainInputFilter);
        }

        // Complement Filters

        if (question.hasColumnBAnswerType()) {
            FilterValidation complementFilterValidation = new FilterValidation(
                    null,
                    question.getColumnBAnswerType().equalsIgnoreCase("number"),
                    question.getInputFiltersB()
            );

            if (complementFilterValidation.hasWarning()) {
                showFilterMessage(rl, complementFilterValidation, question.getColumnBAnswerType(), R.id.tvComplementInputFilter);
            }
        }

    }

    private void showFilterMessage(ViewGroup parent, FilterValidation filterValidation, String type, int messageId) {
        // An empty type or a missing message view leaves everything unchanged. An incompatible
        // result takes priority over a warning and also sets hasIncompatibleFilter, which makes
        // the save button refuse to save; with neither, the message is hidden.
        if (TextUtils.isEmpty(type)) {
            return;
        }

        TextView tvMessage = parent.findViewById(messageId);
        if (tvMessage == null) {
            return;
        }

        if (!filterValidation.isCompatible()) {
            hasIncompatibleFilter = true;
            tvMessage.setVisibility(View.VISIBLE);
            tvMessage.setText(getString(R.string.incompatible_filter));
        } else if (filterValidation.hasWarning()) {
            tvMessage.setVisibility(View.VISIBLE);
            tvMessage.setText(filterValidation.getWarning());
        } else {
            tvMessage.setVisibility(View.GONE);
        }
    }

    /**
     * For filters on entity ZfCustomer, the hint becomes the selected customer's value for that
     * filter's extra field config id when one exists; filters of other entities, and ids without a
     * value, keep their hint.
     */
    private void fillCustomerNames(List<InputFilter> filters) {
        if (filters == null || filters.size() <= 0) {
            return;
        }

        for (InputFilter filter : filters) {
            if (filter.getEntity().equalsIgnoreCase("ZfCustomer")) {
                String name = customerNames.get(filter.getExtraFieldConfigId());
                if (!TextUtils.isEmpty(name)) {
                    filter.setHint(name);
                }
            }
        }
    }

    // ******************************************************************************************** //
    // Note
    // ******************************************************************************************** //

    private void bindNoteClick(View question, FormQuestion fq, boolean isComplement) {
        // Tapping the long-text field remembers the view, the question and the column, then opens
        // AddNoteActivity with the question and the current text; the request code 3567 result
        // writes the note back as both text and tag.
        TextView textView = question.findViewById(isComplement ? R.id.tvLongCompAnswer : R.id.tvLongAnswer);
        textView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                activity.noteTextView = (TextView) view;
                activity.noteQuestion = fq;
                activity.noteComplement = isComplement;

                Intent intent = new Intent(activity.context, AddNoteActivity.class);
                intent.putExtra("question", fq.getQuestion());
                intent.putExtra("note", activity.noteTextView.getText());
                activity.startActivityForResult(intent, 3567);
            }
        });
    }

    // ******************************************************************************************** //
    // TextWatcher
    // ******************************************************************************************** //

    private void removeWatchers() {
        // Detaches each watcher from its EditText, then clears and nulls the map. Save and
        // onDestroy both call this, and the null and size checks make the later call a no-op; an
        // empty map is left as it is.
        if (textWatchers != null && textWatchers.size() > 0) {
            for (Integer key : textWatchers.keySet()) {
                textWatchers.get(key).getEditText().removeTextChangedListener(textWatchers.get(key));
            }

            textWatchers.clear();
            textWatchers = null;
        }

        if (numberWatchers != null && numberWatchers.size() > 0) {
            for (Integer key : numberWatchers.keySet()) {
                numberWatchers.get(key).getEditText().removeTextChangedListener(numberWatchers.get(key));
            }

            numberWatchers.clear();
            numberWatchers = null;
        }
    }

    /**
     * Only columns with filters get a text watcher; the watcher receives the row, the field, the
     * filters, the column type and the complement flag so it can react while the user types.
     */
    private void bindTextWatcher(View question, FormQuestion fq, boolean isComplement) {
        List<InputFilter> filters = isComplement ? fq.getInputFiltersB() : fq.getInputFiltersA();
        if (filters == null || filters.size() <= 0) {
            return;
        }

        EditText editText = question.findViewById(isComplement ? R.id.etCompAnswer : R.id.etAnswer);
        String type = isComplement ? fq.getColumnBAnswerType() : fq.getColumnAAnswerType();

        textWatchers.put(textWatcherKey, new TextInputWatcher(question, editText, filters, type, isComplement));
        editText.addTextChangedListener(textWatchers.get(textWatcherKey));

        textWatcherKey++;
    }

    /**
     * Same as bindTextWatcher but with a NumericInputWatcher, for number columns that have
     * filters.
     */
    private void bindNumberWatcher(View question, FormQuestion fq, boolean isComplement) {
        List<InputFilter> filters = isComplement ? fq.getInputFiltersB() : fq.getInputFiltersA();
        if (filters == null || filters.size() <= 0) {
            return;
        }

        EditText editText = question.findViewById(isComplement ? R.id.etCompAnswer : R.id.etAnswer);
        String type = isComplement ? fq.getColumnBAnswerType() : fq.getColumnAAnswerType();

        numberWatchers.put(numberWatcherKey, new NumericInputWatcher(question, editText, filters, type, isComplement));
        editText.addTextChangedListener(numberWatchers.get(numberWatcherKey));

        numberWatcherKey++;
    }

    // ******************************************************************************************** //
    // Portfolio
    // ******************************************************************************************** //

    private void bindPortfolio(View question, boolean isComplement) {
        // The delete and select icons are found by ids shared between layouts inside the given
        // view; for a complement the view is the complement row itself, so each column gets its
        // own pair.
        TextView textView = question.findViewById(isComplement ? R.id.tvPortfolioItemComp : R.id.tvPortfolioItem);
        ImageView imgDelete = question.findViewById(R.id.ivIconDeleteItemPortfolio);
        ImageView imgSelect = question.findViewById(R.id.ivIconSelectItemPortfolio);

        imgSelect.setImageDrawable(new IconicsDrawable(context).icon(FontAwesome.Icon.faw_briefcase).colorRes(R.color.primary).sizeDp(45).paddingDp(5));

        textView.setOnClickListener(selectCustomerListener);
        imgSelect.setOnClickListener(selectCustomerListener);
        imgDelete.setOnClickListener(!isComplement ? clearPortfolioListener : clearPortfolioCompListener);
    }

    // ******************************************************************************************** //
    // Quantity
    // ******************************************************************************************** //

    private void bindQuantityAdd(View question, FormQuestion fq) {
        // The list id follows the dash in the complement type, which after the swap in onCreate
        // holds the list type: "zfListId-12" gives 12. If parsing fails the button tag stays null,
        // and the click handler ignores null or non-positive ids.
        final LinearLayout itemsLayout = question.findViewById(R.id.llItems);

        String quantityValue = fq.getColumnBAnswerType();
        Long quantityListId = null;

        try {
            quantityListId = Long.valueOf(quantityValue.split("-")[1]);
        } catch (Exception e) {
            // Error to parse
        }

        // Configure add icon
        ImageView imgAdd = question.findViewById(R.id.ivAddItem);
        imgAdd.setImageDrawable(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_add).colorRes(R.color.white).sizeDp(30).paddingDp(8));

        LinearLayout btnAdd = question.findViewById(R.id.btnAddItem);
        btnAdd.setTag(quantityListId);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Long listId = (Long) v.getTag();
                if (listId == null || listId <= 0) {
                    return;
                }

                // Pointing quantityItemsContainer at this question's items makes the shared 4736
                // result add an item row here instead of filling a list question.
                quantityItemsContainer = itemsLayout;

                Intent intent = new Intent(context, ListSelectActivity.class);
                intent.putExtra("listId", listId);
                intent.putExtra("showValue", true);
                intent.putExtra("returnDesc", false);
                startActivityForResult(intent, 4736);
            }
        });
    }

    /**
     * Totals are recomputed from the Float subtotal tags on every call rather than kept as running
     * sums. Example: one question with items at 10.0 and 5.5 and another with 3.0 show 15.5 and
     * 3.0 and a grand total of 18.5. A question with no items hides its total line and resets it
     * to "0".
     */
    final void updateTotals() {
        if (quantityRows == null || quantityRows.size() <= 0) {
            return;
        }

        float totalQuest;
        float total = 0;

        for (View qRow : quantityRows) {
            LinearLayout itemsLayout = qRow.findViewById(R.id.llItems);
            TextView tvQuestionTotal = qRow.findViewById(R.id.tvQuestionTotal);
            LinearLayout llQuestionTotal = qRow.findViewById(R.id.llQuestionTotal);
            int rowCount = itemsLayout.getChildCount();
            if (rowCount <= 0) {
                llQuestionTotal.setVisibility(View.GONE);
                tvQuestionTotal.setText("0");
                continue;
            }

            totalQuest = 0;
            for (int i = 0; i < rowCount; i++) {
                LinearLayout row = (LinearLayout) itemsLayout.getChildAt(i);
                TextView tvSubTotal = row.findViewById(R.id.tvSubTotal);
                totalQuest += (float) tvSubTotal.getTag();
            }

            total += totalQuest;

            llQuestionTotal.setVisibility(View.VISIBLE);
            tvQuestionTotal.setText(numberFormat.format(totalQuest));
        }

        if (totalTextView != null) {
            totalTextView.setText(numberFormat.format(total));
        }
    }

    // ******************************************************************************************** //
    // List Item
    // ******************************************************************************************** //

    private void bindListItem(View question, FormQuestion fq, boolean isComplement) {
        // Listeners are bound before the list id is parsed. An empty type hides the whole row; an
        // unparseable one returns before tagging, so selectListItemListener ignores clicks on it.
        // Like bindQuantityAdd, the id is the number after the dash.
        TextView textView = question.findViewById(isComplement ? R.id.tvListItemComp : R.id.tvListItem);
        ImageView imgDelete = question.findViewById(R.id.ivIconDeleteItemList);
        ImageView imgSelect = question.findViewById(R.id.ivIconSelectItemList);

        textView.setOnClickListener(selectListItemListener);
        imgSelect.setOnClickListener(selectListItemListener);
        if (!isComplement) {
            imgDelete.setOnClickListener(clearListItemListener);
        } else {
            imgDelete.setOnClickListener(clearListItemCompListener);
        }

        String listValue = !isComplement ? fq.getColumnAAnswerType() : fq.getColumnBAnswerType();
        if (TextUtils.isEmpty(listValue)) {
            question.setVisibility(View.GONE);
            return;
        }

        Long listId = null;

        try {
            listId = Long.valueOf(listValue.split("-")[1]);
        } catch (Exception e) {
            // Error to parse
            return;
        }

        textView.setTag(listId);
        imgSelect.setTag(listId);
    }

    // ******************************************************************************************** //
    // Sound Recorder
    // ******************************************************************************************** //

    private void bindSoundRecorder(View question, FormQuestion fq, boolean isComplement) {
        // Example: company 7, form remote id 30, question 401 and device "abc" give the key
        // "7/quizAudios/30/401/abc", with the file stored under "7/audio/".
        String file = companyId + "/quizAudios/" + quiz.getRemoteId() + "/" + fq.getQuizQuestionId() + "/" + deviceId;
        String path = companyId + "/audio/";

        SoundRecordButton sr = question.findViewById(isComplement ? R.id.srButtonComp : R.id.srButton);
        sr.setBasePath(path);
        sr.setQuizId(quiz.getId());
        sr.setDeviceId(deviceId);
        sr.setFileKey(file);
    }

    // ******************************************************************************************** //
    // Date Picker
    // ******************************************************************************************** //

    private void bindDatePicker(View question) {
        // Both main and complement ids are looked up, so one method serves whichever date field
        // the row holds. Each dialog starts from the activity's calendar, created with the
        // activity, not from an earlier pick, and targets the tapped view, whose Calendar tag
        // collectAnswer reads.
        TextView tvText = question.findViewById(R.id.tvDateAnswer);
        TextView tvTextComp = question.findViewById(R.id.tvDateCompAnswer);
        
        if (tvText == null && tvTextComp == null) {
            return;
        }

        if (tvText != null) {
            tvText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    datePicker = new DatePickerDialogFragment();

                    Bundle args = new Bundle();
                    args.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
                    args.putInt("month", calendar.get(Calendar.MONTH));
                    args.putInt("year", calendar.get(Calendar.YEAR));
                    datePicker.setArguments(args);
                    datePicker.setTargetView(v);
                    datePicker.show(getSupportFragmentManager(), "datePicker");
                }
            });
        }

        if (tvTextComp != null) {
            tvTextComp.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    datePicker = new DatePickerDialogFragment();

                    Bundle args = new Bundle();
                    args.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
                    args.putInt("month", calendar.get(Calendar.MONTH));
                    args.putInt("year", calendar.get(Calendar.YEAR));
                    datePicker.setArguments(args);
                    datePicker.setTargetView(v);
                    datePicker.show(getSupportFragmentManager(), "datePicker");
                }
            });
        }
    }

    // ******************************************************************************************** //
    // Time Picker
    // ******************************************************************************************** //

    private void bindTimePicker(View question) {
        // Same pattern as bindDatePicker, passing hour and minute of the activity's calendar; a
        // datetime row gets both pickers on its views.
        TextView tvText = question.findViewById(R.id.tvTimeAnswer);
        TextView tvTextComp = question.findViewById(R.id.tvTimeCompAnswer);

        if (tvText == null && tvTextComp == null) {
            return;
        }

        if (tvText != null) {
            tvText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    timePicker = new TimePickerDialogFragment();

                    Bundle args = new Bundle();
                    args.putInt("hour", calendar.get(Calendar.HOUR_OF_DAY));
                    args.putInt("minute", calendar.get(Calendar.MINUTE));
                    timePicker.setArguments(args);
                    timePicker.setTargetView(v);
                    timePicker.show(getSupportFragmentManager(), "timePicker");
                }
            });
        }

        if (tvTextComp != null) {
            tvTextComp.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    timePicker = new TimePickerDialogFragment();

                    Bundle args = new Bundle();
                    args.putInt("hour", calendar.get(Calendar.HOUR_OF_DAY));
                    args.putInt("minute", calendar.get(Calendar.MINUTE));
                    timePicker.setArguments(args);
                    timePicker.setTargetView(v);
                    timePicker.show(getSupportFragmentManager(), "timePicker");
                }
            });
        }
    }

    // ******************************************************************************************** //
    // Abre tela para tirar assinatura
    // ******************************************************************************************** //

    private void bindSignature(View question, FormQuestion fq, boolean isComplement) {
        // Builds the initial key under quizPics, the same shape used for photos, and puts one
        // SignatureTag on every signature view the layout holds, so the image and icon of a column
        // share one object and a flag set through either view is seen by both.
        ImageView ivSignatureAnswer = question.findViewById(R.id.ivSignatureAnswer);
        ImageView ivSignatureCompAnswer = question.findViewById(R.id.ivSignatureCompAnswer);
        ImageView ivSignatureIconAnswer = question.findViewById(R.id.ivSignatureIconAnswer);
        ImageView ivSignatureIconCompAnswer = question.findViewById(R.id.ivSignatureIconCompAnswer);
        
        String file = companyId + "/quizPics/" + quiz.getRemoteId() + "/" + fq.getQuizQuestionId() + "/" + deviceId;
        SignatureTag st = new SignatureTag(file, fq.getQuizQuestionId(), isComplement, false);
        signatureCount++;

        if (ivSignatureIconAnswer != null) {
            ivSignatureIconAnswer.setTag(st);
            ivSignatureIconAnswer.setOnClickListener(signatureIconClickListener);
        }

        if (ivSignatureIconCompAnswer != null) {
            ivSignatureIconCompAnswer.setTag(st);
            ivSignatureIconCompAnswer.setOnClickListener(signatureIconClickListener);
        }

        if (ivSignatureAnswer != null) {
            ivSignatureAnswer.setTag(st);
            ivSignatureAnswer.setOnClickListener(signatureClickListener);
        }

        if (ivSignatureCompAnswer != null) {
            ivSignatureCompAnswer.setTag(st);
            ivSignatureCompAnswer.setOnClickListener(signatureClickListener);
        }
    }

    /**
     * Starts SignatureActivity with the "images/" album, company and device ids as strings and the
     * key; the outcome arrives in onActivityResult as request code 6330.
     */
    public final void openSignature(String s3Key) {
        // album name
        String albumName = "images/";

        Intent intent = new Intent(context, SignatureActivity.class);
        intent.putExtra("path", albumName);
        intent.putExtra("companyId", String.valueOf(companyId));
        intent.putExtra("deviceId", String.valueOf(deviceId));
        intent.putExtra("s3Key", s3Key);
        activity.startActivityForResult(intent, 6330);
    }

    // ******************************************************************************************** //
    // Bind tag default
    // ******************************************************************************************** //

    private void bindPhoto(View question, FormQuestion fq, boolean isComplement) {
        // One PhotoTag is shared by the image and icon views found in this layout, so changes
        // through either view apply to both.
        ImageView ivPhotoAnswer = question.findViewById(R.id.ivPhotoAnswer);
        ImageView ivPhotoCompAnswer = question.findViewById(R.id.ivPhotoCompAnswer);
        ImageView ivPhotoIconAnswer = question.findViewById(R.id.ivPhotoIconAnswer);
        ImageView ivPhotoIconCompAnswer = question.findViewById(R.id.ivPhotoIconCompAnswer);

        String file = companyId + "/quizPics/" + quiz.getRemoteId() + "/" + fq.getQuizQuestionId() + "/" + deviceId;
        PhotoTag pt = new PhotoTag(file, fq.getQuizQuestionId(), isComplement, false);

        if (ivPhotoIconAnswer != null) {
            ivPhotoIconAnswer.setTag(pt);
            ivPhotoIconAnswer.setOnClickListener(photoIconClickListener);
        }

        if (ivPhotoIconCompAnswer != null) {
            ivPhotoIconCompAnswer.setTag(pt);
            ivPhotoIconCompAnswer.setOnClickListener(photoIconClickListener);
        }

        if (ivPhotoAnswer != null) {
            ivPhotoAnswer.setTag(pt);
            ivPhotoAnswer.setOnClickListener(photoClickListener);
        }

        if (ivPhotoCompAnswer != null) {
            ivPhotoCompAnswer.setTag(pt);
            ivPhotoCompAnswer.setOnClickListener(photoClickListener);
        }
    }

    /**
     * Camera and storage permissions are checked first; when one is missing they are requested and
     * the method returns, so the user has to tap again after granting. Without preview,
     * CameraActivity is opened (result 10056); with preview, the stored record for the key is
     * looked up and PhotoViewActivity opened (result 4331), and nothing happens when no record
     * exists.
     */
    public final void openPhotoCapture(String s3Key, boolean hasPreview) {
        // Permissions
        if (!PermissionUtils.hasAllPermissions(context,
                new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE })) {
            PermissionUtils.requestActivityPermissions(activity,
                    new String [] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE });

            Toast.makeText(
                    context,
                    getString(R.string.need_permissions),
                    Toast.LENGTH_LONG
            ).show();

            return;
        }

        if (!hasPreview) {
            Intent intent = new Intent(context, CameraActivity.class);
            intent.putExtra("filePath", ImageStorage.getStoragePath("images/", String.valueOf(companyId), context));
            intent.putExtra("deviceId", deviceId);
            intent.putExtra("s3Key", s3Key);
            activity.startActivityForResult(intent, 10056);
        } else {
            FileRecord fileRecord = mediaStore.findByS3Key(s3Key);
            if (fileRecord == null) {
                return;
            }

            Intent intent = new Intent(context, PhotoViewActivity.class);
            intent.putExtra("managePreview", true);
            intent.putExtra("fullFilePath", fileRecord.getPath());
            activity.startActivityForResult(intent, 4331);
        }
    }

    // ******************************************************************************************** //
    // Bind tag default
    // ******************************************************************************************** //

    private void bindCodeScanner(View question, FormQuestion fq, boolean isBarcode) {
        // Both reader icons get the same glyph, barcode or QR code. Each click records the target
        // question, column and EditText, stamps the start time, and starts a ZXing scan with a
        // 5000 ms timeout, using a portrait capture screen for QR codes and a landscape one for
        // barcodes.
        ImageView readerIcon = question.findViewById(R.id.ivTakeCode);
        ImageView readerIconComp = question.findViewById(R.id.ivTakeCompCode);

        if (readerIcon == null && readerIconComp == null) {
            return;
        }

        if (isBarcode) {
            Drawable icon = new IconicsDrawable(context).icon(FontAwesome.Icon.faw_barcode).colorRes(R.color.white).sizeDp(50).paddingDp(8);
            if (readerIcon != null) {
                readerIcon.setImageDrawable(icon);
            }

            if (readerIconComp != null) {
                readerIconComp.setImageDrawable(icon);
            }
        } else {
            Drawable icon = new IconicsDrawable(context).icon(FontAwesome.Icon.faw_qrcode).colorRes(R.color.white).sizeDp(50).paddingDp(8);
            if (readerIcon != null) {
                readerIcon.setImageDrawable(icon);
            }

            if (readerIconComp != null) {
                readerIconComp.setImageDrawable(icon);
            }
        }

        if (readerIcon != null) {
            readerIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (v != null) {
                        RelativeLayout parent = (RelativeLayout) v.getParent();
                        if (parent != null) {
                            scanQuestion = fq;
                            scanComplement = false;
                            scanEditText = parent.findViewById(R.id.etQrCodeBarcodeAnswer);
                        }
                    }

                    // The start time is taken just before the scan starts; onActivityResult
                    // subtracts it to tell a timeout from a cancel.
                    scanStartTime = System.currentTimeMillis();

                    if (!isBarcode) {
                        IntentIntegrator fullIntegrator = new IntentIntegrator(activity);
                        fullIntegrator.setOrientationLocked(true);
                        fullIntegrator.setTimeout(5000L);
                        fullIntegrator.setCaptureActivity(CapturePortraitActivity.class);
                        fullIntegrator.setPrompt(getString(R.string.align_code_qr_reader));
                        fullIntegrator.initiateScan();
                    } else {
                        IntentIntegrator fullIntegrator = new IntentIntegrator(activity);
                        fullIntegrator.setOrientationLocked(true);
                        fullIntegrator.setTimeout(5000L);
                        fullIntegrator.setCaptureActivity(CaptureLandscapeActivity.class);
                        fullIntegrator.setPrompt(getString(R.string.align_bar_code_reader));
                        fullIntegrator.initiateScan();
                    }
                }
            });
        }

        if (readerIconComp != null) {
            readerIconComp.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (v != null) {
                        RelativeLayout parent = (RelativeLayout) v.getParent();
                        if (parent != null) {
                            scanQuestion = fq;
                            scanComplement = true;
                            scanEditText = parent.findViewById(R.id.etQrCodeBarCodeCompAnswer);
                        }
                    }

                    scanStartTime = System.currentTimeMillis();

                    if (!isBarcode) {
                        IntentIntegrator fullIntegrator = new IntentIntegrator(activity);
                        fullIntegrator.setOrientationLocked(true);
                        fullIntegrator.setTimeout(5000L);
                        fullIntegrator.setCaptureActivity(CapturePortraitActivity.class);
                        fullIntegrator.setPrompt(getString(R.string.align_code_qr_reader));
                        fullIntegrator.initiateScan();
                    } else {
                        IntentIntegrator fullIntegrator = new IntentIntegrator(activity);
                        fullIntegrator.setOrientationLocked(true);
                        fullIntegrator.setTimeout(5000L);
                        fullIntegrator.setCaptureActivity(CaptureLandscapeActivity.class);
                        fullIntegrator.setPrompt(getString(R.string.align_bar_code_reader));
                        fullIntegrator.initiateScan();
                    }
                }
            });
        }
    }

    // ******************************************************************************************** //
    // Bind select options
    // ******************************************************************************************** //

    private void bindSelectOptions(View question, String options) {
        // For select questions the type string itself is a JSON array of option labels. A
        // placeholder label is put at position 0, so an untouched spinner reads as the
        // placeholder. Example: ["Yes","No"] offers placeholder, Yes, No. If parsing fails, only
        // the entries read before the error are offered, possibly just the placeholder.
        Spinner spSelect = question.findViewById(R.id.spAnswer);
        Spinner spSelectComp = question.findViewById(R.id.spCompAnswer);

        if (spSelect == null && spSelectComp == null) {
            return;
        }

        if (TextUtils.isEmpty(options)) {
            return;
        }

        List<String> optionsStr = new ArrayList<>();
        optionsStr.add(getString(R.string.select_an_option));

        try {
            JSONArray array = new JSONArray(options);
            for (int i = 0; i < array.length(); i++) {
                optionsStr.add(array.getString(i));
            }
        } catch (JSONException e) {
            Logger.debug(getClass().getSimpleName(), "Error to load options from select!");
        }

        if (spSelect != null) {
            OptionsAdapter adapter = new OptionsAdapter(this);
            adapter.setLabels(optionsStr);
            // Labels and values are the same strings, so collectAnswer saves the label text as the
            // answer.
            adapter.setValues(optionsStr);
            spSelect.setAdapter(adapter);
        }

        if (spSelectComp != null) {
            OptionsAdapter adapter = new OptionsAdapter(this);
            adapter.setLabels(optionsStr);
            adapter.setValues(optionsStr);
            spSelectComp.setAdapter(adapter);
        }
    }

    // ******************************************************************************************** //
    // Bind title
    // ******************************************************************************************** //

    private static void setQuestionText(LinearLayout rl, String title) {
        TextView tv = rl.findViewById(R.id.tvQuestion);
        if (tv != null) {
            tv.setText(title);
        }
    }

    private void bindQuestionIcon(LinearLayout rl) {
        ImageView icon = rl.findViewById(R.id.ivIcon);
        if (icon != null) {
            icon.setImageDrawable(questionIcon);
        }
    }

    // ******************************************************************************************** //
    // Bindings
    // ******************************************************************************************** //

    private void bindAddComplement(final LinearLayout rl, final int type, final FormQuestion fq, boolean showButton, final boolean isComplementRow) {
        // Shows the button only for multi-row questions. A first row gets a copy icon that calls
        // addQuestionRow with the button as anchor; a duplicated row gets a remove icon that takes
        // its row out of the card and out of quantityRows and then refreshes the totals.
        FrameLayout btnFrame = rl.findViewById(R.id.btnAddComp);
        if (btnFrame != null) {
            btnFrame.setVisibility(showButton ? View.VISIBLE : View.GONE);
        }

        ImageView iconBtn = rl.findViewById(R.id.ivBtnAddComp);
        if (btnFrame.getVisibility() != View.VISIBLE) {
            return;
        }

        if (isComplementRow) {
            iconBtn.setPadding(0, 0, 0, 0);
            iconBtn.setImageDrawable(
                    new IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_remove).colorRes(R.color.white).sizeDp(30).paddingDp(8)
            );
        } else {
            iconBtn.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
            iconBtn.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.baseline_file_copy_white_36));
        }

        btnFrame.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isComplementRow) {
                    addQuestionRow(fq, type, v);
                } else {
                    // The row is two parents above the button and the card's LinearLayout three,
                    // the same depth addQuestionRow uses when adding a copy.
                    LinearLayout innerLayout = (LinearLayout) v.getParent().getParent();
                    LinearLayout parentLayout = (LinearLayout) v.getParent().getParent().getParent();
                    parentLayout.removeView(innerLayout);
                    quantityRows.remove(innerLayout);
                    updateTotals();
                }
            }
        });
    }

    /**
     * Inflates the column B input inside the row's llComplement from the complement type, with the
     * same matching rules as onCreate except that quantity has no case here. collectAnswers treats
     * a non-empty llComplement as a row with a complement to collect.
     */
    private void addComplementRow(LinearLayout rl, FormQuestion fq) {
        if (rl == null || fq == null) {
            return;
        }

        boolean hasCodeReader = false;
        boolean hasBarcodeReader = false;
        boolean hasSelect = false;
        boolean hasDate = false;
        boolean hasDateTime = false;
        boolean hasTime = false;
        boolean hasPhoto = false;
        boolean hasSignature = false;
        boolean hasAudio = false;
        boolean hasListItem = false;
        boolean hasLong = false;
        boolean hasTextWatcher = false;
        boolean hasNumberWatcher = false;
        boolean hasPortfolio = false;
        View complementRow;

        String type = fq.getColumnBAnswerType();
        LinearLayout llComplement = rl.findViewById(R.id.llComplement);

        if (type.equalsIgnoreCase("string")) {
            complementRow = inflater.inflate(R.layout.quiz_question_text_comp_row, llComplement, false);
            hasTextWatcher = true;
        } else if (type.equalsIgnoreCase("number")) {
            complementRow = inflater.inflate(R.layout.quiz_question_number_comp_row, llComplement, false);
            hasNumberWatcher = true;
        } else if (type.equalsIgnoreCase("boolean")) {
            complementRow = inflater.inflate(R.layout.quiz_question_boolean_comp_row, llComplement, false);
        } else if (type.equalsIgnoreCase("date")) {
            complementRow = inflater.inflate(R.layout.quiz_question_date_comp_row, llComplement, false);
            hasDate = true;
        } else if (type.equalsIgnoreCase("time")) {
            complementRow = inflater.inflate(R.layout.quiz_question_time_comp_row, llComplement, false);
            hasTime = true;
        } else if (type.equalsIgnoreCase("datetime")) {
            complementRow = inflater.inflate(R.layout.quiz_question_datetime_comp_row, llComplement, false);
            hasDateTime = true;
        } else if (type.equalsIgnoreCase("qrcode")) {
            complementRow = inflater.inflate(R.layout.quiz_question_qrcode_barcode_comp_row, llComplement, false);
            hasCodeReader = true;
        } else if (type.equalsIgnoreCase("barcode")) {
            complementRow = inflater.inflate(R.layout.quiz_question_qrcode_barcode_comp_row, llComplement, false);
            hasBarcodeReader = true;
        } else if (type.equalsIgnoreCase("picture")) {
            complementRow = inflater.inflate(R.layout.quiz_question_photo_comp_row, llComplement, false);
            hasPhoto = true;
        } else if (type.equalsIgnoreCase("signature")) {
            complementRow = inflater.inflate(R.layout.quiz_question_signature_comp_row, llComplement, false);
            hasSignature = true;
        } else if (type.equalsIgnoreCase("audio")) {
            complementRow = inflater.inflate(R.layout.quiz_question_audio_comp_row, llComplement, false);
            hasAudio = true;
        } else if (type.contains("zfListId")) {
            complementRow = inflater.inflate(R.layout.quiz_question_list_comp_row, llComplement, false);
            hasListItem = true;
        } else if (type.contains("longtext")) {
            complementRow = inflater.inflate(R.layout.quiz_question_long_text_comp_row, llComplement, false);
            hasLong = true;
        } else if (type.contains("portfolio")) {
            complementRow = inflater.inflate(R.layout.quiz_question_portfolio_comp_row, llComplement, false);
            hasPortfolio = true;
        } else {
            complementRow = inflater.inflate(R.layout.quiz_question_select_comp_row, llComplement, false);
            hasSelect = true;
        }

        if (hasCodeReader || hasBarcodeReader) {
            bindCodeScanner(complementRow, fq, hasBarcodeReader);
        }

        if (hasSelect) {
            bindSelectOptions(complementRow, fq.getColumnBAnswerType());
        }

        if (hasDate || hasDateTime) {
            bindDatePicker(complementRow);
        }

        if (hasTime || hasDateTime) {
            bindTimePicker(complementRow);
        }

        if (hasPhoto) {
            bindPhoto(complementRow, fq, true);
        }

        if (hasSignature) {
            bindSignature(complementRow, fq, true);
        }

        if (hasAudio) {
            bindSoundRecorder(complementRow, fq, true);
        }

        if (hasListItem) {
            bindListItem(complementRow, fq, true);
        }

        if (hasLong) {
            bindNoteClick(complementRow, fq, true);
        }

        if (hasTextWatcher) {
            bindTextWatcher(complementRow, fq, true);
        }

        if (hasNumberWatcher) {
            bindNumberWatcher(complementRow, fq, true);
        }

        if (hasPortfolio) {
            bindPortfolio(complementRow, true);
        }

        llComplement.addView(complementRow);
    }

    // ******************************************************************************************** //
    // Collect answers and check if is valid
    // ******************************************************************************************** //

    private JSONArray collectAnswers() {
        // Walks questionContainer: each card's LinearLayout carries the QuestionTag, and each row
        // in it yields one answer object with question id, location, location timestamp and user
        // id. Returns null as soon as a filter blocks a value or, with required checking, a
        // required column is empty; the save listener then stores nothing.
        JSONArray userAnswers = new JSONArray();

        LocationRecord location = locationManager.getLastLocation(deviceId);
        Location geoPoint = (location != null && location.getCoordinates() != null ? location.toLocation() : null);
        // Answers need a location; without a last location or coordinates the form shows an error
        // and finishes, and the save listener sees isFinishing.
        if (geoPoint == null) {
            Toast.makeText(
                    this,
                    getString(R.string.quiz_error_to_send),
                    Toast.LENGTH_LONG
            ).show();

            finish();
            return null;
        }

        if (questionContainer == null) {
            return null;
        }

        try {
            for(int g = 0, count = questionContainer.getChildCount(); g < count; g++) {
                try {
                    // Every child of questionContainer is a CardView; the total card holds a
                    // RelativeLayout, so the instanceof check skips it.
                    View view = ((CardView) questionContainer.getChildAt(g)).getChildAt(0);
                    if (!(view instanceof LinearLayout)) {
                        continue;
                    }

                    LinearLayout questionLayout = (LinearLayout) view;
                    int rowCount = questionLayout.getChildCount();
                    QuestionTag qt = (QuestionTag) questionLayout.getTag();

                    for (int i = 0; i < rowCount; i++) {
                        View rl = questionLayout.getChildAt(i);
                        JSONObject answer = new JSONObject();
                        answer.put("zfQuizQuestionId", qt.getQuestionId());
                        answer.put("lat", geoPoint.getLatitude());
                        answer.put("lon", geoPoint.getLongitude());
                        // The timestamp is the one of the location record, not the time of saving.
                        answer.put("timestamp", location.getTimestamp());
                        answer.put("zfAppUserId", appUserId);

                        LinearLayout llComplement = rl.findViewById(R.id.llComplement);
                        boolean hasComplement = llComplement != null && llComplement.getChildCount() > 0;
                        Boolean columnAAnswer;
                        Boolean columnBAnswer = false;

                        // Get column A value
                        columnAAnswer = collectAnswer(rl, answer, userAnswers, qt, false);
                        if (columnAAnswer == null) {
                            // Blocked because invalid
                            return null;
                        }

                        // A required empty main column stops collection; collectAnswer has already
                        // highlighted the field where it could and scrolled to it.
                        if (enforceRequired && !columnAAnswer && !qt.isOptional()) {
                            // Require because not filled and not marked as optional
                            return null;
                        }

                        if (hasComplement) {
                            columnBAnswer = collectAnswer(llComplement, answer, userAnswers, qt, true);
                            if (columnBAnswer == null) {
                                return null;
                            }
                        }

                        // The complement of the row is held to the same rule with its own optional
                        // flag.
                        if (enforceRequired && hasComplement && !columnBAnswer && !qt.isComplementOptional()) {
                            // Require because not filled and not marked as optional
                            return null;
                        }

                        // Quantity questions are skipped here because collectAnswer has already
                        // added one object per item to userAnswers; the row-level object carries
                        // no value of its own.
                        if ((qt.getType().equalsIgnoreCase("quantity") && qt.getComplementType().contains("zfListId")) ||
                                (qt.getComplementType().equalsIgnoreCase("quantity") && qt.getType().contains("zfListId"))) {
                            continue;
                        }

                        // Rows with neither column answered are left out, so optional empty
                        // questions produce no entry.
                        if (columnAAnswer || columnBAnswer) {
                            userAnswers.put(answer);
                        }
                    }
                } catch (JSONException e) {
                    Logger.debug(getClass().getName(), "Error to load answer!");
                    Logger.logException(e);
                }
            }
        } catch (Exception e) {
            Toast.makeText(
                    this,
                    getString(R.string.quiz_error_to_send),
                    Toast.LENGTH_LONG
            ).show();

            Logger.logException(e);

            return null;
        }

        return userAnswers;
    }

    /**
     * Finds the single input kind present in the view by probing ids in a fixed order, and returns
     * true when it wrote a value into answer, false when the column is empty, and null when a
     * filter blocks the value. The first id found decides the kind; a view with none of them
     * returns false. With required checking, an empty required field is highlighted and scrolled
     * to before false is returned.
     */
    private Boolean collectAnswer(View question, JSONObject answer, JSONArray answers, QuestionTag qt, boolean isComplement) throws JSONException {
        String answerField = !isComplement ? "columnAAnswer" : "columnBAnswer";
        String answerTypeField = !isComplement ? "columnAAnswerType" : "columnBAnswerType";
        String type = !isComplement ? qt.getType() : qt.getComplementType();

        // Quantity questions: every item row tagged with a ListItem becomes its own answer,
        // copying the row-level fields, with the item as column A under the list type and its
        // quantity as column B under the quantity type. Example: 3 units of an item valued 2.5
        // give columnAAnswer with value "2.5" and columnBAnswer 3. These objects go straight into
        // answers.
        LinearLayout listItemLayout = question.findViewById(R.id.llItems);
        if (listItemLayout != null) {
            boolean hasValue = false;
            int listCount = listItemLayout.getChildCount();

            for (int l = 0; l < listCount; l++) {
                LinearLayout itemRow = (LinearLayout) listItemLayout.getChildAt(l);
                ListItem li = (ListItem) itemRow.getTag();
                if (li != null) {
                    JSONObject itemAnswer = new JSONObject();
                    itemAnswer.put("zfQuizQuestionId", answer.getLong("zfQuizQuestionId"));
                    itemAnswer.put("lat", answer.getDouble("lat"));
                    itemAnswer.put("lon", answer.getDouble("lon"));
                    itemAnswer.put("timestamp", answer.getInt("timestamp"));
                    itemAnswer.put("zfAppUserId", answer.getLong("zfAppUserId"));
                    itemAnswer.put("columnAAnswerType", qt.getComplementType());
                    
                    JSONObject options = new JSONObject();
                    options.put("code", li.getCode());
                    options.put("description", li.getDescription());
                    options.put("status", li.getStatus());
                    options.put("title", li.getTitle());
                    options.put("value", "" + li.getValue());
                    options.put("zfListId", li.getListId());
                    options.put("zfListItemId", li.getListItemId());
                    itemAnswer.put("columnAAnswer", options);

                    TextView tvQtd = itemRow.findViewById(R.id.tvQtd);
                    Integer quantity = (Integer) tvQtd.getTag();

                    itemAnswer.put("columnBAnswerType", qt.getType());
                    // A row without a quantity tag is written with quantity 0; rows created by the
                    // 4736 handler start with tag 1.
                    itemAnswer.put("columnBAnswer", quantity != null ? quantity : 0);

                    answers.put(itemAnswer);

                    hasValue = true;
                }
            }

            // With no items a required column only scrolls to the list, without a highlight, and
            // still returns false so the caller stops.
            if (enforceRequired && !hasValue) {
                if (isComplement) {
                    if (!qt.isComplementOptional()) {
                        scrollToView(scrollView, listItemLayout);
                    }
                } else {
                    if (!qt.isOptional()) {
                        scrollToView(scrollView, listItemLayout);
                    }
                }
            }

            return hasValue;
        }

        // Portfolio answers are "code - name", or just the name when the code is empty. Example:
        // code "C12" and name "Central Depot" give "C12 - Central Depot".
        TextView tvPortfolioItem = question.findViewById(!isComplement ? R.id.tvPortfolioItem : R.id.tvPortfolioItemComp);
        if (tvPortfolioItem != null) {
            CustomerProfile cp = (CustomerProfile) tvPortfolioItem.getTag();
            if (cp == null && enforceRequired) {
                if (!isComplement) {
                    if (!qt.isOptional()) {
                        tvPortfolioItem.setBackground(requiredBg);
                        scrollToView(scrollView, tvPortfolioItem);
                        return false;
                    }
                } else {
                    if (!qt.isComplementOptional()) {
                        tvPortfolioItem.setBackground(requiredBg);
                        scrollToView(scrollView, tvPortfolioItem);
                        return false;
                    }
                }
            }

            String answerValue = null;
            if (cp != null) {
                String prefix = !TextUtils.isEmpty(cp.getCode()) ? cp.getCode() : "";
                answerValue = prefix + (!TextUtils.isEmpty(prefix) ? " - " + cp.getName() : cp.getName());
            }

            if (TextUtils.isEmpty(answerValue)) {
                return false;
            }

            // A valid value clears any earlier required highlight.
            tvPortfolioItem.setBackgroundColor(inputBgColor);

            answer.put(answerTypeField, type);
            answer.put(answerField, answerValue);

            return true;
        }

        // The chosen ListItem lives on the tag of the text view's RelativeLayout, set by the 4736
        // handler; the whole item is written as a JSON object with code, description, status,
        // title, value and both ids.
        TextView tvListItem = question.findViewById(!isComplement ? R.id.tvListItem : R.id.tvListItemComp);
        if (tvListItem != null) {
            RelativeLayout parent = (RelativeLayout) tvListItem.getParent();
            ListItem li = (ListItem) parent.getTag();
            if (enforceRequired) {
                if (!isComplement) {
                    if (!qt.isOptional() && li == null) {
                        tvListItem.setBackground(requiredBg);
                        scrollToView(scrollView, tvListItem);
                        return false;
                    }
                } else {
                    if (!qt.isComplementOptional() && li == null) {
                        tvListItem.setBackground(requiredBg);
                        scrollToView(scrollView, tvListItem);
                        return false;
                    }
                }
            }

            if (li == null) {
                return false;
            }

            tvListItem.setBackgroundColor(inputBgColor);

            JSONObject options = new JSONObject();
            options.put("code", li.getCode());
            options.put("description", li.getDescription());
            options.put("status", li.getStatus());
            options.put("title", li.getTitle());
            options.put("value", "" + li.getValue());
            options.put("zfListId", li.getListId());
            options.put("zfListItemId", li.getListItemId());

            answer.put(answerTypeField, type);
            answer.put(answerField, options);

            return true;
        }

        // The note is read from the tag written by the 3567 handler, not from the displayed text.
        // Filters are checked as text, and only a warning that is also blocking returns null.
        TextView tvLongAnswer = question.findViewById(!isComplement ? R.id.tvLongAnswer : R.id.tvLongCompAnswer);
        if (tvLongAnswer != null) {
            String longTextAnswer = (String) tvLongAnswer.getTag();
            if (enforceRequired) {
                if (!isComplement) {
                    if (!qt.isOptional() && TextUtils.isEmpty(longTextAnswer)) {
                        tvLongAnswer.setBackground(requiredBg);
                        scrollToView(scrollView, tvLongAnswer);
                        return false;
                    }
                } else {
                    if (!qt.isComplementOptional() && TextUtils.isEmpty(longTextAnswer)) {
                        tvLongAnswer.setBackground(requiredBg);
                        scrollToView(scrollView, tvLongAnswer);
                        return false;
                    }
                }
            }

            FilterValidation filterValidation =
                    new FilterValidation(longTextAnswer, false, !isComplement ? qt.getFilters() : qt.getComplementFilters());
            if (filterValidation.hasWarning() && filterValidation.isBlocking()) {
                tvLongAnswer.setBackground(requiredBg);
                scrollToView(scrollView, tvLongAnswer);
                return null;
            }

            tvLongAnswer.setBackgroundColor(inputBgColor);

            answer.put(answerTypeField, type);
            answer.put(answerField, longTextAnswer);

            return true;
        }

        // The recording's file path is the answer; an empty path counts as unanswered and the
        // required highlight is turned off either way.
        SoundRecordButton srButton = question.findViewById(!isComplement ? R.id.srButton : R.id.srButtonComp);
        if (srButton != null) {
            if (enforceRequired) {
                if (!isComplement) {
                    if (!qt.isOptional() && !srButton.hasRecording()) {
                        srButton.setRequiredHighlight(true);
                        scrollToView(scrollView, srButton);
                        return false;
                    }
                } else {
                    if (!qt.isComplementOptional() && !srButton.hasRecording()) {
                        srButton.setRequiredHighlight(true);
                        scrollToView(scrollView, srButton);
                        return false;
                    }
                }
            }

            srButton.setRequiredHighlight(false);
            String filePath = srButton.getFilePath();

            if (TextUtils.isEmpty(filePath)) {
                return false;
            }

            answer.put(answerTypeField, type);
            answer.put(answerField, filePath);

            return true;
        }

        // A photo counts only after the camera result has marked its tag uploaded; the saved value
        // is the tag's path, which by then holds the s3Key returned by CameraActivity.
        ImageView ivPhoto = question.findViewById(isComplement ? R.id.ivPhotoCompAnswer : R.id.ivPhotoAnswer);
        if (ivPhoto != null) {
            PhotoTag photoTag = (PhotoTag) ivPhoto.getTag();
            RelativeLayout rl = (RelativeLayout) ivPhoto.getParent();
            ImageView ivPhotoIcon = rl.findViewById(isComplement ? R.id.ivPhotoIconCompAnswer : R.id.ivPhotoIconAnswer);

            if ((photoTag == null || !photoTag.isUploaded()) && enforceRequired) {
                if (!isComplement) {
                    if (!qt.isOptional() && ivPhotoIcon != null) {
                        ivPhotoIcon.setBackground(photoSignatureRequiredBg);
                        scrollToView(scrollView, ivPhotoIcon);
                        return false;
                    }
                } else {
                    if (!qt.isComplementOptional() && ivPhotoIcon != null) {
                        ivPhotoIcon.setBackground(photoSignatureRequiredBg);
                        scrollToView(scrollView, ivPhotoIcon);
                        return false;
                    }
                }
            }

            String photoFile = photoTag.getPath();
            if (TextUtils.isEmpty(photoFile) || !photoTag.isUploaded()) {
                return false;
            }

            ivPhotoIcon.setBackground(photoSignatureBg);

            answer.put(answerTypeField, type);
            answer.put(answerField, photoFile);

            return true;
        }

        // Same rules as photos: only an uploaded signature counts, and its answer is the tag's
        // path after the 6330 handler replaced it with the returned key.
        ImageView ivSignature = question.findViewById(isComplement ? R.id.ivSignatureCompAnswer : R.id.ivSignatureAnswer);
        if (ivSignature != null) {
            SignatureTag signatureTag = (SignatureTag) ivSignature.getTag();
            RelativeLayout rl = (RelativeLayout) ivSignature.getParent();
            ImageView ivSignatureIcon = rl.findViewById(isComplement ? R.id.ivSignatureIconCompAnswer : R.id.ivSignatureIconAnswer);

            if ((signatureTag == null || !signatureTag.isUploaded()) && enforceRequired) {
                if (!isComplement) {
                    if (!qt.isOptional() && ivSignatureIcon != null && !signatureTag.isUploaded()) {
                        ivSignatureIcon.setBackground(photoSignatureRequiredBg);
                        scrollToView(scrollView, ivSignatureIcon);
                        return false;
                    }
                } else {
                    if (!qt.isComplementOptional() && ivSignatureIcon != null && !signatureTag.isUploaded()) {
                        ivSignatureIcon.setBackground(photoSignatureRequiredBg);
                        scrollToView(scrollView, ivSignatureIcon);
                        return false;
                    }
                }
            }

            String signatureFile = signatureTag.getPath();
            if (TextUtils.isEmpty(signatureFile) || !signatureTag.isUploaded()) {
                return false;
            }

            ivSignatureIcon.setBackground(photoSignatureBg);

            answer.put(answerTypeField, type);
            answer.put(answerField, signatureFile);

            return true;
        }

        // Text and number fields share these ids. A field counts as numeric for filter checks only
        // when its input type is exactly TYPE_CLASS_NUMBER with TYPE_NUMBER_FLAG_DECIMAL; any
        // other input type is checked as text. Failed fields also get focus so the keyboard opens
        // on them.
        EditText etText = question.findViewById(isComplement ? R.id.etCompAnswer : R.id.etAnswer);
        if (etText != null && etText.getText() != null) {
            if (enforceRequired) {
                if (!isComplement) {
                    if (!qt.isOptional() && TextUtils.isEmpty(etText.getText().toString())) {
                        etText.setBackground(requiredBg);
                        scrollToView(scrollView, etText);
                        etText.requestFocus();
                        return false;
                    }
                } else {
                    if (!qt.isComplementOptional() && TextUtils.isEmpty(etText.getText().toString())) {
                        etText.setBackground(requiredBg);
                        scrollToView(scrollView, etText);
                        etText.requestFocus();
                        return false;
                    }
                }
            }

            String textValue = etText.getText().toString();

            FilterValidation filterValidation =
                    new FilterValidation(
                            textValue,
                            etText.getInputType() == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL),
                            !isComplement ? qt.getFilters() : qt.getComplementFilters()
                    );

            if (filterValidation.hasWarning() && filterValidation.isBlocking()) {
                etText.setBackground(requiredBg);
                scrollToView(scrollView, etText);
                etText.requestFocus();
                return null;
            }

            etText.setBackgroundColor(inputBgColor);

            answer.put(answerTypeField, type);
            answer.put(answerField, textValue);

            return true;
        }

        // Scan fields are checked as text against the column's filters; the value checked and
        // saved is whatever the field shows, including a retry message written by
        // onActivityResult.
        EditText etScan = question.findViewById(isComplement ? R.id.etQrCodeBarCodeCompAnswer : R.id.etQrCodeBarcodeAnswer);
        if (etScan != null && etScan.getText() != null) {
            if (enforceRequired) {
                if (!isComplement) {
                    if (!qt.isOptional() && TextUtils.isEmpty(etScan.getText().toString())) {
                        etScan.setBackground(requiredBg);
                        scrollToView(scrollView, etScan);
                        return false;
                    }
                } else {
                    if (!qt.isComplementOptional() && TextUtils.isEmpty(etScan.getText().toString())) {
                        etScan.setBackground(requiredBg);
                        scrollToView(scrollView, etScan);
                        return false;
                    }
                }
            }

            String textValue = etScan.getText().toString();
            FilterValidation filterValidation = new FilterValidation(textValue, false, !isComplement ? qt.getFilters() : qt.getComplementFilters());
            boolean blocked = filterValidation.hasWarning() && filterValidation.isBlocking();

            Logger.debug("RobinQuizActivity", "blockQuiz(1): " + blocked);

            ScanRetryTag incorrectTag = (ScanRetryTag) etScan.getTag();
            if (!blocked && incorrectTag != null) {
                blocked = false;
            }

            Logger.debug("RobinQuizActivity", "blockQuiz(2): " + blocked);

            if (blocked) {
                etScan.setBackground(requiredBg);
                scrollToView(scrollView, etScan);
                return null;
            }

            etScan.setBackgroundColor(inputBgColor);

            answer.put(answerTypeField, type);
            answer.put(answerField, textValue);

            return true;
        }

        // The picked Calendar becomes a DateUtils.toTimestamp value written as a string; no tag or
        // a negative value counts as unanswered.
        TextView tvDate = question.findViewById(isComplement ? R.id.tvDateCompAnswer : R.id.tvDateAnswer);
        if (tvDate != null) {
            Calendar calendar = (Calendar) tvDate.getTag();
            if (calendar == null && enforceRequired) {
                if (!isComplement) {
                    if (!qt.isOptional()) {
                        tvDate.setBackground(requiredBg);
                        scrollToView(scrollView, tvDate);
                        return false;
                    }
                } else {
                    if (!qt.isComplementOptional()) {
                        tvDate.setBackground(requiredBg);
                        scrollToView(scrollView, tvDate);
                        return false;
                    }
                }
            }

            int dateValue = -1;
            if (calendar != null) {
                dateValue = DateUtils.toTimestamp(calendar.getTimeInMillis());
            }

            if (dateValue < 0) {
                return false;
            }

            tvDate.setBackgroundColor(inputBgColor);

            answer.put(answerTypeField, type);
            answer.put(answerField, "" + dateValue);

            return true;
        }

        // Like dates, a time is saved as the full timestamp of its Calendar tag, not as hour and
        // minute alone.
        TextView tvTime = question.findViewById(isComplement ? R.id.tvTimeCompAnswer : R.id.tvTimeAnswer);
        if (tvTime != null) {
            Calendar calendar = (Calendar) tvTime.getTag();
            if (calendar == null && enforceRequired) {
                if (!isComplement) {
                    if (!qt.isOptional() && calendar == null) {
                        tvTime.setBackground(requiredBg);
                        scrollToView(scrollView, tvTime);
                        return false;
                    }
                } else {
                    if (!qt.isComplementOptional() && calendar == null) {
                        tvTime.setBackground(requiredBg);
                        scrollToView(scrollView, tvTime);
                        return false;
                    }
                }
            }

            int timeValue = -1;
            if (calendar != null) {
                timeValue = DateUtils.toTimestamp(calendar.getTimeInMillis());
            }

            if (timeValue < 0) {
                return false;
            }

            tvTime.setBackgroundColor(inputBgColor);

            answer.put(answerTypeField, type);
            answer.put(answerField, "" + timeValue);

            return true;
        }

        // The checked position of the switch is the answer; null or negative means no choice. The
        // required highlight adds 4dp padding around the switch, and a valid answer removes the
        // padding and background again.
        ToggleSwitch tsBoolean = question.findViewById(isComplement ? R.id.tsCompAnswer : R.id.tsAnswer);
        if (tsBoolean != null) {
            Integer toggleState = tsBoolean.getCheckedPosition();
            FrameLayout frameLayout = (FrameLayout) tsBoolean.getParent();

            if (enforceRequired) {
                if (!isComplement) {
                    if (!qt.isOptional() && toggleState == null) {
                        int padding = AppUtils.dpToPx(4, context);
                        frameLayout.setPadding(padding, padding, padding, padding);
                        frameLayout.setBackground(requiredBg);
                        scrollToView(scrollView, frameLayout);
                        return false;
                    }
                } else {
                    if (!qt.isComplementOptional() && toggleState == null) {
                        int padding = AppUtils.dpToPx(4, context);
                        frameLayout.setPadding(padding, padding, padding, padding);
                        frameLayout.setBackground(requiredBg);
                        scrollToView(scrollView, frameLayout);
                        return false;
                    }
                }
            }

            if (toggleState == null || toggleState < 0) {
                return false;
            }

            frameLayout.setPadding(0, 0, 0, 0);
            frameLayout.setBackgroundColor(inputBgColor);
            frameLayout.setPadding(0, 0, 0, 0);
            frameLayout.setBackground(null);

            answer.put(answerTypeField, type);
            answer.put(answerField, toggleState);

            return true;
        }

        // The saved answer type is always "multiple". The placeholder label, compared
        // case-insensitively with the localized string, counts as no selection.
        Spinner spSelect = question.findViewById(isComplement ? R.id.spCompAnswer : R.id.spAnswer);
        if (spSelect != null) {
            OptionsAdapter adapter = (OptionsAdapter) spSelect.getAdapter();
            String value = (String) adapter.getItem(spSelect.getSelectedItemPosition());

            if (enforceRequired) {
                if (!isComplement) {
                    if (!qt.isOptional() && value.equalsIgnoreCase(getString(R.string.select_an_option))) {
                        spSelect.setBackground(spinnerRequiredBg);
                        scrollToView(scrollView, spSelect);
                        return false;
                    }
                } else {
                    if (!qt.isComplementOptional() && value.equalsIgnoreCase(getString(R.string.select_an_option))) {
                        spSelect.setBackground(spinnerRequiredBg);
                        scrollToView(scrollView, spSelect);
                        return false;
                    }
                }
            }


            if (value.equalsIgnoreCase(getString(R.string.select_an_option))) {
                value = "";
            }

            if (TextUtils.isEmpty(value)) {
                return false;
            }

            spSelect.setBackground(spinnerBg);

            answer.put(answerTypeField, "multiple");
            answer.put(answerField, value);

            return true;
        }

        return false;
    }

    // ******************************************************************************************** //
    // handleDecode
    // ******************************************************************************************** //

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Parse a scan result, if this is one
        IntentResult result =
                IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        // ZXing's parseActivityResult returns a result only for its own scan request; every other
        // result goes to super and then to the request-code blocks below, each of which checks its
        // own code.
        if (result != null) {
            // No content means the scan was cancelled or timed out. An elapsed time of 5000 ms or
            // more, the scanner timeout, counts as a failed read; less is treated as a user
            // cancel. Example: a start at 10,000 ms and a return at 15,200 ms give 5,200, so the
            // error path runs.
            if (result.getContents() == null) {
                scanStartTime = System.currentTimeMillis() - scanStartTime;

                if (scanStartTime >= 5000) {
                    String error = getString(R.string.error_scan);
                    Toast.makeText(
                            this,
                            error,
                            Toast.LENGTH_LONG
                    ).show();

                    // A failed read writes the error with its retry count into the field and keeps
                    // the ScanRetryTag; a second failure shows ": 2". Filters are then checked
                    // with a null value only to refresh the message under the field.
                    if (scanEditText != null) {
                        ScanRetryTag incorrectTag = (ScanRetryTag) scanEditText.getTag();
                        if (incorrectTag == null) {
                            incorrectTag = new ScanRetryTag();
                        }

                        incorrectTag.setScanError(true);

                        int retried = incorrectTag.getRetryCount();
                        retried++;

                        String msg = error + " (" + getString(R.string.error_scan_retries) + ": " + retried + ")";

                        scanEditText.setText(msg);

                        incorrectTag.setRetryCount(retried);
                        scanEditText.setTag(incorrectTag);

                        FilterValidation filterValidation =
                                new FilterValidation(null, false, !scanComplement ? scanQuestion.getInputFiltersA() : scanQuestion.getInputFiltersB());

                        ViewGroup scanViewGroup = (ViewGroup) scanEditText.getParent();

                        showFilterMessage(
                                scanViewGroup,
                                filterValidation,
                                !scanComplement ? scanQuestion.getColumnAAnswerType() : scanQuestion.getColumnBAnswerType(),
                                !scanComplement ? R.id.tvMainInputFilter : R.id.tvComplementInputFilter
                        );
                    }
                }  else {
                    Toast.makeText(
                            this,
                            getString(R.string.canceled_read),
                            Toast.LENGTH_LONG
                    ).show();
                }
            } else {
                // A read value is written into the field and checked against the column's filters;
                // a warning puts the value in front of an error message with the retry count,
                // while a clean read drops the retry tag.
                if(scanEditText != null) {
                    String value = result.getContents();
                    scanEditText.setText(value);

                    FilterValidation filterValidation =
                            new FilterValidation(value, false, !scanComplement ? scanQuestion.getInputFiltersA() : scanQuestion.getInputFiltersB());

                    if (filterValidation.hasWarning()) {
                        String error = getString(R.string.incorrect_scan);
                        Toast.makeText(
                                this,
                                error,
                                Toast.LENGTH_LONG
                        ).show();

                        ScanRetryTag incorrectTag = (ScanRetryTag) scanEditText.getTag();
                        if (incorrectTag == null) {
                            incorrectTag = new ScanRetryTag();
                        }

                        incorrectTag.setIncorrect(true);

                        int retried = incorrectTag.getRetryCount();
                        retried++;

                        String msg = error + " (" + getString(R.string.error_scan_retries) + ": " + retried + ")";
                        msg = value + " - " + msg;

                        scanEditText.setText(msg);

                        incorrectTag.setRetryCount(retried);
                        scanEditText.setTag(incorrectTag);
                    } else {
                        scanEditText.setTag(null);
                    }

                    ViewGroup scanViewGroup = (ViewGroup) scanEditText.getParent();

                    showFilterMessage(
                            scanViewGroup,
                            filterValidation,
                            !scanComplement ? scanQuestion.getColumnAAnswerType() : scanQuestion.getColumnBAnswerType(),
                            !scanComplement ? R.id.tvMainInputFilter : R.id.tvComplementInputFilter
                    );
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }

        // Customer picker result: the choice comes through CustomersSelectActivity's static
        // selectedCustomer. The main text id is tried first, then the complement id, inside the
        // portfolioRow saved by the click; the profile becomes the text view's tag that
        // collectAnswer reads.
        if (requestCode == 2) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }

            CustomerProfile customer = CustomersSelectActivity.selectedCustomer;
            if (customer == null) {
                return;
            }

            TextView tvPortfolioItem = portfolioRow.findViewById(R.id.tvPortfolioItem);
            if (tvPortfolioItem == null) {
                tvPortfolioItem = portfolioRow.findViewById(R.id.tvPortfolioItemComp);
            }

            String description = "";
            description += !TextUtils.isEmpty(customer.getCode()) ? customer.getCode() + " - " : "";
            description += customer.getName();

            tvPortfolioItem.setText("" + description);
            tvPortfolioItem.setTag(customer);

            ImageView imgDelete = portfolioRow.findViewById(R.id.ivIconDeleteItemPortfolio);
            ImageView imgSelect = portfolioRow.findViewById(R.id.ivIconSelectItemPortfolio);

            imgSelect.setVisibility(View.GONE);
            imgDelete.setVisibility(View.VISIBLE);
        }

        // Note result: cancelling drops the pending target. Otherwise the note becomes both text
        // and tag, the filter message for that column is refreshed, and the pending fields are
        // cleared so a later result cannot reuse them.
        if (requestCode == 3567) {
            if (resultCode == Activity.RESULT_CANCELED) {
                noteTextView = null;
                noteComplement = null;
                noteQuestion = null;

                return;
            }

            if (intent == null) {
                return;
            }

            Bundle extras = intent.getExtras();
            if (extras == null) {
                return;
            }

            String note = extras.getString("note");

            noteTextView.setText(note);
            noteTextView.setTag(note);

            FilterValidation filterValidation =
                    new FilterValidation(note, false, !noteComplement ? noteQuestion.getInputFiltersA() : noteQuestion.getInputFiltersB());

            ViewGroup noteParent = (ViewGroup) noteTextView.getParent();

            showFilterMessage(
                    noteParent,
                    filterValidation,
                    !noteComplement ? noteQuestion.getColumnAAnswerType() : noteQuestion.getColumnBAnswerType(),
                    !noteComplement ? R.id.tvMainInputFilter : R.id.tvComplementInputFilter
            );

            noteTextView = null;
            noteComplement = null;
            noteQuestion = null;
        }

        // Signature result: only RESULT_FIRST_USER is handled. Any file already stored under the
        // returned key is deleted from disk and its record removed before the new path is
        // recorded; an empty path means the signature was cleared, so the image is hidden and the
        // icon shown again with flags reset.
        if (requestCode == 6330) {
            if (resultCode == Activity.RESULT_CANCELED) {
                return;
            }

            if (resultCode == Activity.RESULT_FIRST_USER) {
                if (intent == null) {
                    setSignatureFlag(signatureIconView, false);
                    setSignatureFlag(signatureView, false);
                    return;
                }

                Bundle extras = intent.getExtras();
                if (extras == null) {
                    setSignatureFlag(signatureIconView, false);
                    setSignatureFlag(signatureView, false);
                    return;
                }

                String s3Key = extras.getString("s3Key", null);
                String path = extras.getString("path", null);

                if (TextUtils.isEmpty(s3Key)) {
                    setSignatureFlag(signatureIconView, false);
                    setSignatureFlag(signatureView, false);
                    return;
                }

                FileRecord previousImage = mediaStore.findByS3Key(s3Key);
                if (previousImage != null) {
                    File previousPhoto = new File(previousImage.getPath());
                    if (previousPhoto.exists()) {
                        previousPhoto.delete();
                    }

                    setSignatureFlag(signatureIconView, false);
                    setSignatureFlag(signatureView, false);

                    mediaStore.remove(previousImage.getId());
                }

                if (TextUtils.isEmpty(path)) {
                    setSignatureFlag(signatureIconView, false);
                    setSignatureFlag(signatureView, false);

                    signatureView.setImageDrawable(null);
                    signatureView.setVisibility(View.GONE);
                    signatureIconView.setVisibility(View.VISIBLE);

                    return;
                }

                // -------------------------------

                FileRecord record = new FileRecord();
                record.setStatus("w");
                record.setPath(path);
                record.setFormId(quiz.getId());
                record.setS3Key(s3Key);
                record.setRemoteUrl(null);
                record.setType(FileRecord.TYPE_IMAGE);

                // -------------------------------

                if (signatureIconView != null && signatureView != null) {
                    signatureIconView.setVisibility(View.GONE);
                    signatureView.setVisibility(View.VISIBLE);

                    SignatureTag st =
                            (SignatureTag) signatureIconView.getTag();
                    if (st != null) {
                        st.setPath(s3Key);
                        signatureIconView.setTag(st);
                    }

                    st =
                            (SignatureTag) signatureView.getTag();
                    if (st != null) {
                        st.setPath(s3Key);
                        signatureView.setTag(st);
                    }
                    
                    setSignatureFlag(signatureIconView, true);
                    setSignatureFlag(signatureView, true);

                    File photoFile = new File(path);

                    Picasso.get()
                            .load(photoFile)
                            .resize(500, 200)
                            .centerCrop()
                            .into(signatureView);
                }

                mediaStore.save(record);
            }
        }

        // Shared by list questions and the quantity add button: a pending quantityItemsContainer
        // takes priority and receives a new item row, otherwise the pending listItemRow receives
        // the selection.
        if (requestCode == 4736) {
            if (resultCode != ListSelectActivity.RESULT_ITEM_SELECTED) {
                return;
            }

            if (intent == null) {
                return;
            }

            Bundle extras = intent.getExtras();
            if (extras == null) {
                return;
            }

            if (!extras.containsKey("selectedItem")) {
                return;
            }

            ListItem selectedItem = (ListItem) extras.getSerializable("selectedItem");

            if (quantityItemsContainer != null) {
                // Each new item starts at quantity 1, so its subtotal equals its unit value. The
                // Integer tag on the quantity, the Float tag on the unit value and the Float tag
                // on the subtotal feed quantityChangeListener, updateTotals and collectAnswer.
                LinearLayout itemRow = (LinearLayout) inflater.inflate(R.layout.quiz_question_quantity_item_row, quantityItemsContainer, false);
                ImageView ivDelete = itemRow.findViewById(R.id.btnRemoveItem);
                ivDelete.setImageDrawable(deleteIcon);
                TextView tvItemName = itemRow.findViewById(R.id.tvItemName);
                tvItemName.setText(selectedItem.getTitle());

                TextView tvQuantity = itemRow.findViewById(R.id.tvQtd);
                TextView tvSubTotal = itemRow.findViewById(R.id.tvSubTotal);

                tvQuantity.setText("" + 1);
                tvQuantity.setTag(1);

                String unitValue = numberFormat.format(selectedItem.getValue());
                TextView tvValUnit = itemRow.findViewById(R.id.tvValUnit);
                tvValUnit.setText(unitValue);
                tvValUnit.setTag(selectedItem.getValue());

                float subValue = 1 * selectedItem.getValue();
                tvSubTotal.setText("" + numberFormat.format(subValue));
                tvSubTotal.setTag(subValue);

                itemRow.setTag(selectedItem);

                quantityItemsContainer.addView(itemRow);

                // Tapping the quantity opens QuantityDialog, which reports back through
                // quantityChangeListener.
                tvQuantity.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        new QuantityDialog(context, view, quantityChangeListener).show();
                    }
                });

                ImageView ivRemove = itemRow.findViewById(R.id.btnRemoveItem);
                // The button's parent is a RelativeLayout inside the item row, which sits in
                // llItems; removing the row and refreshing the totals also drops the item from the
                // answers collected later.
                ivRemove.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        RelativeLayout parent = (RelativeLayout) view.getParent();
                        if (parent == null) {
                            return;
                        }

                        LinearLayout layoutRemove = (LinearLayout) parent.getParent();
                        if (layoutRemove == null) {
                            return;
                        }

                        LinearLayout layoutParent = (LinearLayout) parent.getParent().getParent();
                        if (layoutParent == null) {
                            return;
                        }

                        layoutParent.removeView(layoutRemove);

                        updateTotals();
                    }
                });

                // Cleared so a later 4736 result goes to a list question unless the add button is
                // tapped again.
                quantityItemsContainer = null;

                updateTotals();

                return;
            }

            if (listItemRow != null) {
                listItemRow.setTag(selectedItem);

                ImageView imgDelete = listItemRow.findViewById(R.id.ivIconDeleteItemList);
                ImageView imgSelect = listItemRow.findViewById(R.id.ivIconSelectItemList);

                imgDelete.setVisibility(View.VISIBLE);
                imgSelect.setVisibility(View.GONE);

                TextView textView = listItemRow.findViewById(R.id.tvListItem);
                if (textView == null){
                    textView = listItemRow.findViewById(R.id.tvListItemComp);
                }

                // The display name joins code, title and description with " - ", skipping empty
                // parts. Example: code "A1", an empty title and description "Blue" give "A1 -
                // Blue".
                String name = "";
                if (!TextUtils.isEmpty(selectedItem.getCode())) {
                    name += selectedItem.getCode();
                }

                if (!TextUtils.isEmpty(selectedItem.getTitle())) {
                    name += !TextUtils.isEmpty(name) ? " - " + selectedItem.getTitle() : selectedItem.getTitle();
                }

                if (!TextUtils.isEmpty(selectedItem.getDescription())) {
                    name += !TextUtils.isEmpty(name) ? " - " + selectedItem.getDescription() : selectedItem.getDescription();
                }

                textView.setText(name);

                listItemRow = null;
            }
        }

        // Preview result: anything but a cancel is handled as deletion. The stored file and record
        // for the tag's key are removed, the photo is hidden, the icon shown and the flags
        // cleared, so the question counts as unanswered again.
        if (requestCode == 4331) {
            if (resultCode == Activity.RESULT_CANCELED) {
                return;
            }

            if (photoView == null || photoIconView == null) {
                return;
            }

            PhotoTag photoTag = (PhotoTag) photoView.getTag();
            if (photoTag == null) {
                setPhotoFlag(photoIconView, false);
                setPhotoFlag(photoView, false);
                return;
            }
    
            FileRecord previousPhoto = mediaStore.findByS3Key(photoTag.getPath());
            if (previousPhoto == null) {
                setPhotoFlag(photoIconView, false);
                setPhotoFlag(photoView, false);
                return;
            }

            File deleteFile = new File(previousPhoto.getPath());
            deleteFile.delete();

            mediaStore.remove(previousPhoto.getId());

            photoView.setImageDrawable(null);
            photoView.setVisibility(View.GONE);
            photoIconView.setVisibility(View.VISIBLE);

            setPhotoFlag(photoIconView, false);
            setPhotoFlag(photoView, false);
        }

        // Camera result: both s3Key and fullFilePath are needed; missing data clears the uploaded
        // flags of the pending pair.
        if (requestCode == 10056) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }

            if (intent == null) {
                setPhotoFlag(photoIconView, false);
                setPhotoFlag(photoView, false);
                return;
            }

            Bundle extras = intent.getExtras();
            if (extras == null) {
                setPhotoFlag(photoIconView, false);
                setPhotoFlag(photoView, false);
                return;
            }

            String s3Key = extras.getString("s3Key", null);
            String fileName = extras.getString("fullFilePath", null);

            if (TextUtils.isEmpty(s3Key) || TextUtils.isEmpty(fileName)) {
                setPhotoFlag(photoIconView, false);
                setPhotoFlag(photoView, false);
                return;
            }

            // -------------------------------

            FileRecord record = new FileRecord();

            record.setStatus("w");
            record.setPath(fileName);
            record.setS3Key(s3Key);
            record.setFormId(quiz.getId());
            record.setType(FileRecord.TYPE_IMAGE);

            // -------------------------------

            if (photoIconView != null && photoView != null) {
                photoIconView.setVisibility(View.GONE);
                photoView.setVisibility(View.VISIBLE);

                // The icon and the image share one PhotoTag from bindPhoto, so setting the path
                // through the icon view also changes the image view's tag.
                PhotoTag pt = (PhotoTag) photoIconView.getTag();
                if (pt != null) {
                    pt.setPath(s3Key);
                    photoIconView.setTag(pt);
                }
                
                pt = (PhotoTag) photoIconView.getTag();
                if (pt != null) {
                    pt.setPath(s3Key);
                    photoIconView.setTag(pt);
                }
                
                setPhotoFlag(photoIconView, true);
                setPhotoFlag(photoView, true);

                File photoFile = new File(fileName);

                Picasso.get()
                        .load(photoFile)
                        .resize(500, 200)
                        .centerCrop()
                        .into(photoView);
            }

            mediaStore.save(record);
        }
    }

    /**
     * Sets the uploaded flag on a view's SignatureTag; null views and views without a tag are
     * ignored. Since image and icon share one tag, calling it on both views sets the same object
     * twice.
     */
    private static void setSignatureFlag(View v, boolean flag) {
        if (v == null) {
            return;
        }

        SignatureTag st =
                (SignatureTag) v.getTag();
        if (st != null) {
            st.setUploaded(flag);
        }
    }
    
    /**
     * Photo counterpart of setSignatureFlag, with the same handling of null views and missing
     * tags.
     */
    private static void setPhotoFlag(View v, boolean flag) {
        if (v == null) {
            return;
        }
        
        PhotoTag pt = (PhotoTag) v.getTag();
        if (pt != null) {
            pt.setUploaded(flag);
        }
    }
}
