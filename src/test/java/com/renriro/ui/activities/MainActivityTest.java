/*
 * Checks MainActivity's visit list, bottom navigation, options menu and card actions under
 * Robolectric on a tall screen. Every test signs in user 7, whose account has company 42 and an
 * ended carousel. Each test stores planned visits through visit(), starts the activity with
 * start(), then reads cards by adapter position. Actions are checked by where they land: shown()
 * for the fragment put over the list, started() or getNextStartedActivity() for activities, and
 * ShadowToast for toasts. Each click idles the main looper afterwards, so the resulting fragment
 * transaction or activity start is in place before it is asserted.
 */
package com.renriro.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brarinix.zoemob.api.account.AccountManagerFactory;
import com.brarinix.zoemob.api.appuser.AppUserManagerFactory;
import com.brarinix.zoemob.api.db.AccomplishedVisit;
import com.brarinix.zoemob.api.db.AccomplishedVisitDao;
import com.brarinix.zoemob.api.db.Account;
import com.brarinix.zoemob.api.db.AppUser;
import com.brarinix.zoemob.api.db.PlannedVisit;
import com.brarinix.zoemob.api.settings.SettingsFactory;
import com.brarinix.zoemob.api.util.DateUtils;
import com.brarinix.zoemob.api.visit.PlannedVisitStoreFactory;
import com.renriro.R;
import com.renriro.adapters.visits.PlannedVisitViewHolder;
import com.renriro.ui.activities.carouselPermissions.CarouselPermissionActivity;
import com.renriro.ui.fragments.IncompleteRegisterFragment;
import com.renriro.ui.fragments.patient.PatientMainFragment;
import com.renriro.ui.fragments.visit.cancel.CancelFragment;
import com.renriro.ui.fragments.visit.cancel.CancelReportFragment;
import com.renriro.ui.fragments.visit.checkin.CheckinFragment;
import com.renriro.ui.fragments.visit.checkout.CheckoutFragment;
import com.renriro.ui.fragments.visit.checkout.CheckoutMainFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.HashMap;

/**
 * The 4000dp height lets every card in a test be laid out; findViewHolderForAdapterPosition
 * returns only laid-out holders, so card() would otherwise return null.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class MainActivityTest {
    private static final int HOUR = 3600;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The local start of the current day, in the same seconds as the stored start times, computed
     * once per test instance.
     */
    private final int today = DateUtils.getStartOfDay(Calendar.getInstance());
    private Account account;
    private MainActivity activity;

    /** Patient mode is any package other than "com.renriro". */
    public static class PatientActivity extends MainActivity {
        @Override
        public String getPackageName() {
            // This override is the only difference from MainActivity, so the patient test runs the
            // same list but lands on the patient screens.
            return "com.renriro.patient";
        }
    }

    @Before
    public void signIn() {
        AppUser user = new AppUser();
        user.setId(7);
        user.setName("Ann");
        AppUserManagerFactory.getInstance(app).save(user);
        account = new Account();
        account.setAppUserId(7);
        account.setCompanyId(42);
        account.setRegisterStatus("a");
        // The returned id is written back, so the customer row test can compare the accountId
        // extra with it.
        account.setId(AccountManagerFactory.getInstance(app).save(account));
        // Without this, MainActivity finishes and starts the carousel, as the first-start test
        // shows by clearing it.
        SettingsFactory.getInstance(app).setString(CarouselPermissionActivity.ENDED_SETTING, "true");
    }

    private long visit(String status, int start, String customer, long accomplishedId) {
        PlannedVisit visit = new PlannedVisit();
        // The start time doubles as the foreign id, so each visit in a test needs its own start;
        // the checkout test reads it back as plannedVisitForeignId.
        visit.setForeignId(start);
        visit.setCustomerId(55);
        visit.setStatus(status);
        visit.setStartTime(start);
        visit.setCustomerName(customer);
        visit.setCustomerAddress(customer + " street 1");
        visit.setTitle("Visit " + customer);
        visit.setAccomplishedId(accomplishedId);
        // Committed at once; returns the stored id that tests compare with card tags and extras.
        return PlannedVisitStoreFactory.getInstance(app).insertVisit(visit, true);
    }

    private void storeAccomplished(long id) {
        AccomplishedVisitDao dao = new AccomplishedVisitDao(app);
        AccomplishedVisit done = new AccomplishedVisit();
        done.setId(id);
        // Only the id is set: the tests need an accomplished visit to exist on the device, not its
        // contents.
        dao.insert(done);
        dao.commit();
    }

    private void start(Class<? extends MainActivity> type) {
        activity = Robolectric.buildActivity(type).setup().get();
        // setup runs the activity through resume; idling then runs the posted work that fills the
        // list.
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView list() {
        return (RecyclerView) activity.findViewById(R.id.rvVisits);
    }

    private PlannedVisitViewHolder card(int position) {
        // Cast to the app's holder type to reach its button fields; returns null for a position
        // with no laid-out card.
        return (PlannedVisitViewHolder) list().findViewHolderForAdapterPosition(position);
    }

    private void click(View view) {
        view.performClick();
        idle();
    }

    /** The fragment shown over the list, checked to be of that type; returns its arguments. */
    private Bundle shown(Class<? extends Fragment> type) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.flFragmentContainer);
        // Comparing classes first makes a missing fragment fail here as an assertion, so
        // getArguments is only reached on a real fragment.
        assertEquals(type, fragment == null ? null : fragment.getClass());
        return fragment.getArguments();
    }

    private ShadowActivity.IntentForResult started() {
        // Each call removes one intent, so two calls in a row see two different starts; it returns
        // null when nothing else was started for a result.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private ListView openPopup(PlannedVisitViewHolder card) {
        click(card.moreOptionsButton);
        // The popup is read back from Robolectric's record of the latest popup window, whose
        // content here is the ListView of rows.
        return (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
    }

    private static String rows(ListView popup) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < popup.getAdapter().getCount(); i++) {
            // Row texts come from fresh adapter views, so they do not depend on the popup having
            // been laid out.
            text.append(i == 0 ? "" : ",")
                    .append(((TextView) popup.getAdapter().getView(i, null, popup)).getText());
        }
        return text.toString();
    }

    private void chooseRow(ListView popup, int position) {
        // The position is also passed as the row id.
        popup.performItemClick(popup.getAdapter().getView(position, null, popup), position, position);
        idle();
    }

    /** The text size of the label that a bottom navigation item shows. */
    private static float shownLabelSize(View item) {
        TextView large = item.findViewById(com.google.android.material.R.id.largeLabel);
        // The item holds both labels and shows only one of them; the bottom bar test expects the
        // first item's shown label to be the larger.
        return (shows(large) ? large : (TextView) item.findViewById(com.google.android.material.R.id.smallLabel)).getTextSize();
    }

    private static boolean shows(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    @Test
    public void listsTodaysVisitsAsCardsOfTheSignedInUser() {
        // Old starts an hour before today and stays off today's list, which leaves two cards.
        long pending = visit("p", today + 9 * HOUR, "Acme", -1);
        visit("s", today + 10 * HOUR, "Bolt", -1);
        visit("p", today - HOUR, "Old", -1);
        start(MainActivity.class);

        assertEquals(7, activity.getSelectedAppUser().getId());
        assertEquals(2, list().getAdapter().getItemCount());
        PlannedVisitViewHolder first = card(0);
        assertEquals("Acme", first.customerNameView.getText().toString());
        assertEquals("Acme street 1", first.customerAddressView.getText().toString());
        assertEquals("Visit Acme", first.visitTitleView.getText().toString());
        assertTrue(first.visitDateView.getText().length() > 0);
        assertTrue(shows(first.checkinButton) && shows(first.openTaskButton));
        assertTrue(!shows(first.checkoutButton) && !shows(first.expiredButton));
        assertEquals(pending, ((PlannedVisit) first.itemView.getTag()).getId());
        assertEquals(pending, ((PlannedVisit) first.actionButtons.getTag()).getId());
        // Four entries, one for each row of a pending visit's options popup, as the reschedule
        // test lists them.
        assertEquals(4, ((HashMap<?, ?>) first.moreOptionsButton.getTag()).size());
        assertTrue(shows(card(1).checkoutButton) && shows(card(1).continueButton) && !shows(card(1).checkinButton));
    }

    @Test
    public void firstStartOfTheAccountOpensTheCarouselInstead() {
        SettingsFactory.getInstance(app).setString(CarouselPermissionActivity.ENDED_SETTING, null);
        start(MainActivity.class);

        // With ENDED_SETTING cleared, the activity finishes itself at once and starts the
        // carousel.
        assertTrue(activity.isFinishing());
        assertEquals(CarouselPermissionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void supportMenuItemOpensTheChatWithTheAccountsIds() {
        start(MainActivity.class);
        MenuItem support = shadowOf(activity).getOptionsMenu().findItem(R.id.imSupport);
        assertEquals("Support", support.getTitle().toString());

        activity.onOptionsItemSelected(support);

        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewSupportActivity.class.getName(), chat.getComponent().getClassName());
        // Both ids come from the account and user set up in signIn.
        assertEquals(42, chat.getLongExtra("companyId", 0));
        assertEquals(7, chat.getLongExtra("appUserId", 0));
    }

    @Test
    public void bottomBarSwitchesScreensAndFragmentsCoverTheList() {
        visit("p", today + 86400 + HOUR, "Later", -1);
        visit("p", today + HOUR, "Now", -1);
        visit("f", today - 86400, "Before", -1);
        start(MainActivity.class);
        // Only Now is today; the other two visits are a day before and a day after.
        assertEquals(1, list().getAdapter().getItemCount());

        ViewGroup items = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.bottomNavigation)).getChildAt(0);
        // The bottom navigation's first child holds its items: one for each of the two screens.
        assertEquals(2, items.getChildCount());
        assertTrue(shownLabelSize(items.getChildAt(0)) > shownLabelSize(items.getChildAt(1)));
        click(items.getChildAt(1));
        // The all-visits screen lists every day in start order: Before, Now, Later.
        assertEquals(3, list().getAdapter().getItemCount());
        assertEquals("Before", card(0).customerNameView.getText().toString());
        assertEquals("Later", card(2).customerNameView.getText().toString());

        activity.replaceFragment(new CheckinFragment());
        idle();
        shown(CheckinFragment.class);
        activity.onBackPressed();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.flFragmentContainer));
        activity.replaceFragment(new CheckinFragment());
        // Switching screens leaves no fragment over the list and shows today's single card again.
        activity.openScreen(MainActivity.SCREEN_TODAY_VISITS);
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.flFragmentContainer));
        assertEquals(1, list().getAdapter().getItemCount());

        activity.setLoading(true);
        assertTrue(shows(activity.findViewById(R.id.pbLoading)));
        activity.setLoading(false);
        assertTrue(!shows(activity.findViewById(R.id.pbLoading)));
    }

    @Test
    public void tappingCardsAndButtonsOpensTheVisitScreens() {
        long pending = visit("p", today + HOUR, "Acme", -1);
        long started = visit("s", today + 2 * HOUR, "Bolt", 31);
        start(MainActivity.class);

        click(card(0).itemView);
        // Tapping a pending card anywhere opens check-in for its stored id.
        assertEquals(pending, shown(CheckinFragment.class).getLong("plannedVisitId"));
        click(card(1).checkoutButton);
        Bundle args = shown(CheckoutFragment.class);
        // The foreign id equals the start time, because visit() stores it that way.
        assertEquals(today + 2 * HOUR, args.getLong("plannedVisitForeignId"));
        assertEquals(31, args.getLong("accomplishedId"));
        assertEquals(started, args.getLong("id"));
    }

    @Test
    public void moreOptionsRescheduleStartsScheduleVisit() {
        long pending = visit("p", today + HOUR, "Acme", -1);
        start(MainActivity.class);

        ListView popup = openPopup(card(0));
        assertEquals("Check-in,Reschedule,Cancel visit,Customer", rows(popup));
        chooseRow(popup, 1);
        ShadowActivity.IntentForResult next = started();
        assertEquals(ScheduleVisit.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(1090, next.requestCode);
        assertEquals(7, next.intent.getLongExtra("appUserId", 0));
        // The reschedule screen receives the stored id of the tapped visit together with the
        // signed-in user.
        assertEquals(pending, next.intent.getLongExtra("visitId", 0));
    }

    @Test
    public void seeDetailsOfStoredAccomplishedVisitStartsVisitService() {
        storeAccomplished(900);
        // Accomplished visit 900 is stored on the device first, so its history opens straight away
        // with no sync, unlike the server-only case in AppSyncTest.
        visit("f", today + HOUR, "Acme", 900);
        start(MainActivity.class);

        assertTrue(shows(card(0).finishedButton) && shows(card(0).seeDetailsButton));
        click(card(0).seeDetailsButton);
        ShadowActivity.IntentForResult next = started();
        assertEquals(VisitServiceActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(1092, next.requestCode);
        assertEquals(7, next.intent.getLongExtra("appUserId", 0));
        // companyId travels here as the string "42", while the support chat receives it as a long.
        assertEquals("42", next.intent.getStringExtra("companyId"));
        assertEquals(900, next.intent.getLongExtra("accomplishedVisitId", 0));
        // With a default of true, reading false proves the extra is present and set to false.
        assertEquals(false, next.intent.getBooleanExtra("popFragmentIncomplete", true));
    }

    @Test
    public void pendingVisitsOfOtherDaysAreExpiredOrNotYetAvailable() {
        // today - 1 is the last second of yesterday, so Old is expired, while Now, at exactly
        // today, still offers check-in.
        long old = visit("p", today - 1, "Old", -1);
        visit("p", today, "Now", -1);
        visit("w", today + 86400, "Later", -1);
        start(MainActivity.class);
        // All visits lists Old, Now and Later in start order.
        activity.openScreen(MainActivity.SCREEN_ALL_VISITS);
        idle();

        PlannedVisitViewHolder expired = card(0);
        assertTrue(shows(expired.expiredButton) && !shows(expired.checkinButton) && !shows(expired.openTaskButton));
        assertEquals(activity.getString(R.string.expired),
                ((TextView) expired.expiredButton.findViewById(R.id.tvExpired)).getText().toString());
        // The card's tag carries -15 here rather than the stored id; the reschedule row below
        // still passes the stored id.
        assertEquals(-15, ((PlannedVisit) expired.itemView.getTag()).getId());
        click(expired.itemView);
        // Tapping an expired card only shows a toast.
        assertEquals(activity.getString(R.string.expired), ShadowToast.getTextOfLatestToast());
        ListView popup = openPopup(expired);
        // An expired visit has no Check-in row, so Reschedule moves up to row 0.
        assertEquals("Reschedule,Cancel visit,Customer", rows(popup));
        chooseRow(popup, 0);
        assertEquals(old, started().intent.getLongExtra("visitId", 0));

        assertTrue(shows(card(1).checkinButton) && !shows(card(1).expiredButton));

        PlannedVisitViewHolder later = card(2);
        // A waiting visit tomorrow is shown as not yet available rather than expired.
        assertEquals(activity.getString(R.string.visit_not_available),
                ((TextView) later.expiredButton.findViewById(R.id.tvExpired)).getText().toString());
        assertEquals(-10, ((PlannedVisit) later.itemView.getTag()).getId());
        click(later.itemView);
        assertEquals(activity.getString(R.string.visit_available_planned_day), ShadowToast.getTextOfLatestToast());
        // Its tap shows a toast and opens no fragment.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.flFragmentContainer));
    }

    @Test
    public void buttonsAndTapsFollowTheVisitStatus() {
        long waiting = visit("w", today + HOUR, "Wait", -1);
        long cancelled = visit("c", today + 2 * HOUR, "Gone", -1);
        storeAccomplished(77);
        // Status F in capitals, linked to the locally stored accomplished visit 77.
        visit("F", today + 3 * HOUR, "Done", 77);
        long off = visit("soff", today + 4 * HOUR, "Off", -1);
        start(MainActivity.class);

        // Status w shows the check-wait button in place of check-in, yet openTask still leads to
        // check-in.
        assertTrue(shows(card(0).checkwaitButton) && !shows(card(0).checkinButton));
        click(card(0).openTaskButton);
        assertEquals(waiting, shown(CheckinFragment.class).getLong("plannedVisitId"));

        assertTrue(shows(card(1).canceledButton) && !shows(card(1).openTaskButton) && !shows(card(1).checkoutButton));
        // A cancelled card's options map has a single entry.
        assertEquals(1, ((HashMap<?, ?>) card(1).moreOptionsButton.getTag()).size());
        click(card(1).canceledButton);
        assertEquals(cancelled, shown(CancelReportFragment.class).getLong("plannedVisitId"));

        assertTrue(shows(card(2).finishedButton) && !shows(card(2).continueButton));
        click(card(2).finishedButton);
        assertEquals(77, started().intent.getLongExtra("accomplishedVisitId", 0));
        // Tapping the finished card also starts VisitServiceActivity, and the cancel report opened
        // before stays on top because no fragment replaces it.
        click(card(2).itemView);
        assertEquals(VisitServiceActivity.class.getName(), started().intent.getComponent().getClassName());
        shown(CancelReportFragment.class);

        assertTrue(shows(card(3).checkoutButton) && shows(card(3).continueButton));
        // soff is handled like s: checkout and continue are shown, and a tap opens checkout.
        click(card(3).itemView);
        assertEquals(off, shown(CheckoutFragment.class).getLong("plannedVisitId"));
    }

    @Test
    public void moreOptionsCheckinCancelAndCustomerRows() {
        long pending = visit("p", today + HOUR, "Acme", -1);
        start(MainActivity.class);

        // A fresh popup is opened for each choice; rows 0, 2 and 3 are Check-in, Cancel visit and
        // Customer.
        chooseRow(openPopup(card(0)), 0);
        assertEquals(pending, shown(CheckinFragment.class).getLong("plannedVisitId"));
        chooseRow(openPopup(card(0)), 2);
        // The cancel fragment takes the id under visitId, not plannedVisitId.
        assertEquals(pending, shown(CancelFragment.class).getLong("visitId"));
        chooseRow(openPopup(card(0)), 3);
        Intent customer = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomerActivity.class.getName(), customer.getComponent().getClassName());
        // 55 is the customer id that every visit() stores; the account id is the one saved in
        // signIn.
        assertEquals(55, customer.getLongExtra("customerId", 0));
        assertEquals(account.getId(), customer.getLongExtra("accountId", 0));
    }

    @Test
    public void incompleteRegisterNeverReachesHistory() {
        // Register status e is saved over a before a finished visit, with its accomplished visit
        // stored locally, is tapped.
        account.setRegisterStatus("e");
        AccountManagerFactory.getInstance(app).save(account);
        storeAccomplished(900);
        visit("f", today + HOUR, "Acme", 900);
        start(MainActivity.class);

        click(card(0).itemView);
        shown(IncompleteRegisterFragment.class);
        // The incomplete register screen takes the place of the history: nothing is started for a
        // result.
        assertNull(started());
    }

    @Test
    public void patientModeOpensThePatientScreens() {
        long pending = visit("p", today + HOUR, "Acme", -1);
        long started = visit("s", today + 2 * HOUR, "Bolt", -1);
        // Same kinds of visits as the field tests, but a pending visit leads to
        // PatientMainFragment and a started one to CheckoutMainFragment.
        start(PatientActivity.class);

        click(card(0).itemView);
        assertEquals(pending, shown(PatientMainFragment.class).getLong("plannedVisitId"));
        click(card(1).itemView);
        assertEquals(started, shown(CheckoutMainFragment.class).getLong("plannedVisitId"));
        click(card(0).checkinButton);
        assertEquals(pending, shown(PatientMainFragment.class).getLong("plannedVisitId"));
        click(card(1).continueButton);
        // The continue button passes the id under id rather than plannedVisitId.
        assertEquals(started, shown(CheckoutMainFragment.class).getLong("id"));
    }
}
