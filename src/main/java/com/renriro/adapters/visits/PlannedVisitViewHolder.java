/*
 * Binds one planned-visit card's buttons and row to navigation: each click reads the PlannedVisit
 * stored as a view tag, then picks a check-in, checkout, cancel-report, patient or history screen
 * from the visit's status and the patient-mode setting. The history path opens
 * VisitServiceActivity right away when the accomplished visit is already stored locally. Otherwise
 * it shows the loading state and runs a background sync, check-ins first when needed, then
 * accomplished visits. It finishes in the EventBus handlers at the bottom, which open the history
 * or fall back to the all-visits screen. The adapter that binds the card must set the tags these
 * listeners read.
 */
package com.renriro.adapters.visits;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.recyclerview.widget.RecyclerView;

import com.renriro.R;
import com.renriro.general.ZmApplication;
import com.renriro.general.AppUtils;
import com.renriro.adapters.ActionMenuAdapter;
import com.renriro.ui.activities.CustomerActivity;
import com.renriro.ui.activities.MainActivity;
import com.renriro.ui.activities.ScheduleVisit;
import com.renriro.ui.activities.VisitServiceActivity;
import com.renriro.ui.fragments.IncompleteRegisterFragment;
import com.renriro.ui.fragments.patient.PatientMainFragment;
import com.renriro.ui.fragments.visit.cancel.CancelFragment;
import com.renriro.ui.fragments.visit.cancel.CancelReportFragment;
import com.renriro.ui.fragments.visit.checkin.CheckinFragment;
import com.renriro.ui.fragments.visit.checkout.CheckoutFragment;
import com.renriro.ui.fragments.visit.checkout.CheckoutMainFragment;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.brarinix.zoemob.api.util.Logger;
import com.brarinix.zoemob.api.repository.VisitRepository;
import com.brarinix.zoemob.api.db.AccomplishedVisit;
import com.brarinix.zoemob.api.db.PlannedVisit;
import com.brarinix.zoemob.api.events.AccomplishedVisitsSyncEvent;
import com.brarinix.zoemob.api.events.SyncRequestEvent;
import com.brarinix.zoemob.api.sync.SyncManager;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * ViewHolder for PlannedVisit general view (for card view)
 */

public final class PlannedVisitViewHolder extends RecyclerView.ViewHolder {
    /**
     * Static, so it is shared by every holder of this class. goToDetailHistory writes it, and the
     * AccomplishedVisitsSyncEvent handler reads it after the sync ends, so the most recent tap
     * decides which visit opens.
     */
    private static Long lastAccomplishedVisitId;
    /**
     * Same view that super(view) receives; kept as a public field so the adapter can set its tag
     * and listener.
     */
    public View itemView;
    public TextView customerOrderView;
    public TextView customerNameView;
    public TextView customerAddressView;
    public TextView visitDateView;
    public TextView visitTitleView;
    public TextView dateView;
    public TextView outDateView;
    public TextView seeDetailsView;
    public LinearLayout finishedButton;
    public LinearLayout checkinButton;
    public LinearLayout checkwaitButton;
    public LinearLayout checkoutButton;
    public LinearLayout expiredButton;
    public LinearLayout canceledButton;
    public FrameLayout seeDetailsButton;
    public FrameLayout openTaskButton;
    public FrameLayout continueButton;
    public LinearLayout actionButtons;
    public TextView scheduledByView;
    public LinearLayout scheduledByLayout;
    public LinearLayout categoriesLayout;
    public LinearLayout extraFieldsLayout;
    public LinearLayout dateLayout;
    public LinearLayout outDateLayout;
    public TextView categoryView;
    public LinearLayout moreOptionsButton;
    private MainActivity activity;
    private ListPopupWindow actionPopup;
    private Toast toast;
    private Long accountId;
    private Long companyId;
    private Long appUserId;
    /**
     * True from the start of a check-in sync until a matching SyncRequestEvent arrives; tells the
     * handler to chain on to the history sync.
     */
    private boolean pendingCheckinSync = false;
    /**
     * True while this holder waits for an AccomplishedVisitsSyncEvent. Every branch of that
     * handler sets it back to false.
     */
    private boolean pendingHistorySync = false;
    private boolean pendingRefresh = false;
    /**
     * Alias for this, so the anonymous Runnable and handlers can register and unregister the outer
     * holder with EventBus; inside the Runnable, this would mean the Runnable.
     */
    private PlannedVisitViewHolder holder = this;

    /**
     * Needs the host MainActivity for fragment replacement, loading state and activity launches.
     * The three ids are only passed on in intents (account to the customer screen, company and
     * user to the visit service screen).
     */
    public PlannedVisitViewHolder(MainActivity context, View view, Long accountId, Long companyId, Long appUserId) {
        super(view);
        activity = context;
        itemView = view;
        this.accountId = accountId;
        this.companyId = companyId;
        this.appUserId = appUserId;
        customerOrderView = (TextView) view.findViewById(R.id.tvVisitCustomerOrder);
        customerNameView = (TextView) view.findViewById(R.id.tvVisitCustomerName);
        customerAddressView = (TextView) view.findViewById(R.id.tvVisitCustomerAddress);
        visitDateView = (TextView) view.findViewById(R.id.tvVisitDate);
        visitTitleView = (TextView) view.findViewById(R.id.tvVisitTitle);
        dateView = (TextView) view.findViewById(R.id.tvDate);
        outDateView = (TextView) view.findViewById(R.id.tvOutDate);
        seeDetailsView = (TextView) view.findViewById(R.id.tvSeeDetails);
        finishedButton = (LinearLayout) view.findViewById(R.id.btnVisitFinished);
        checkinButton = (LinearLayout) view.findViewById(R.id.btnCheckIn);
        checkwaitButton = (LinearLayout) view.findViewById(R.id.btnCheckWait);
        checkoutButton = (LinearLayout) view.findViewById(R.id.btnCheckOut);
        expiredButton = (LinearLayout) view.findViewById(R.id.btnExpired);
        canceledButton = (LinearLayout) view.findViewById(R.id.btnVisitCanceled);
        seeDetailsButton = (FrameLayout) view.findViewById(R.id.btnSeeDetails);
        openTaskButton = (FrameLayout) view.findViewById(R.id.btnOpenTask);
        continueButton = (FrameLayout) view.findViewById(R.id.btnContinue);
        actionButtons = (LinearLayout) view.findViewById(R.id.llActionButtons);
        scheduledByView = (TextView) view.findViewById(R.id.tvScheduledBy);
        scheduledByLayout = (LinearLayout) view.findViewById(R.id.llScheduledBy);
        categoriesLayout = (LinearLayout) view.findViewById(R.id.llCategories);
        extraFieldsLayout = (LinearLayout) view.findViewById(R.id.llExtraFields);
        dateLayout = (LinearLayout) view.findViewById(R.id.llDate);
        outDateLayout = (LinearLayout) view.findViewById(R.id.llOutDate);
        categoryView = (TextView) view.findViewById(R.id.tvCategory);
        moreOptionsButton = (LinearLayout) view.findViewById(R.id.btnMoreOptions);
        // The listener fields are declared below but are field initializers, so they run right
        // after super(view) and are already non-null here.
        this.itemView.setOnClickListener(rowClickListener);
        this.finishedButton.setOnClickListener(checkoutClickListener);
        this.checkinButton.setOnClickListener(checkinClickListener);
        // Check-in and wait buttons share one handler, and so do finished, continue and checkout.
        // The handler then decides by the visit's status, not by which button was pressed.
        this.checkwaitButton.setOnClickListener(checkinClickListener);
        this.continueButton.setOnClickListener(checkoutClickListener);
        this.checkoutButton.setOnClickListener(checkoutClickListener);
        // A canceled badge goes through the row handler, whose "c" status branch opens the cancel
        // report.
        this.canceledButton.setOnClickListener(rowClickListener);
        this.seeDetailsButton.setOnClickListener(detailsClickListener);
        this.openTaskButton.setOnClickListener(checkinClickListener);
        ImageView ivScheduledBy = (ImageView) view.findViewById(R.id.ivScheduledBy);
        // Icons are drawn in code with the Iconics library: 35dp secondary-colored icons for the
        // detail rows, and 25dp white icons for the status buttons below.
        ivScheduledBy.setImageDrawable(new IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_person).colorRes(R.color.icon_card_secondary).sizeDp(35).paddingDp(3));
        ImageView ivCategory = (ImageView) view.findViewById(R.id.ivCategory);
        ivCategory.setImageDrawable(new IconicsDrawable(context).icon(FontAwesome.Icon.faw_tags).colorRes(R.color.icon_card_secondary).sizeDp(35).paddingDp(3));
        ImageView ivVisitDate = (ImageView) view.findViewById(R.id.ivVisitDate);
        ivVisitDate.setImageDrawable(new IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_today).colorRes(R.color.icon_card_secondary).sizeDp(35).paddingDp(3));
        ImageView ivDate2 = (ImageView) view.findViewById(R.id.ivIconDate);
        ivDate2.setImageDrawable(new IconicsDrawable(context).icon(FontAwesome.Icon.faw_arrow_down).colorRes(R.color.icon_card_secondary).sizeDp(35).paddingDp(3));
        ImageView ivOutDate = (ImageView) view.findViewById(R.id.ivIconOutDate);
        ivOutDate.setImageDrawable(new IconicsDrawable(context).icon(FontAwesome.Icon.faw_arrow_up).colorRes(R.color.icon_card_secondary).sizeDp(35).paddingDp(3));
        ImageView ivVisitAddress = (ImageView) view.findViewById(R.id.ivVisitCustomerAddress);
        ivVisitAddress.setImageDrawable(new IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_room).colorRes(R.color.icon_card_secondary).sizeDp(35).paddingDp(3));
        // One drawable instance is set on the check-in, checkout and wait images, so all three
        // show the same clock.
        IconicsDrawable watchIcon = new IconicsDrawable(context).icon(FontAwesome.Icon.faw_clock).colorRes(R.color.white).sizeDp(25).paddingDp(3);
        IconicsDrawable canceledIcon = new IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_clear).colorRes(R.color.white).sizeDp(25).paddingDp(4);
        IconicsDrawable doneIcon = new IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_done).colorRes(R.color.white).sizeDp(25).paddingDp(3);
        ((ImageView) view.findViewById(R.id.ivBtnCheckin)).setImageDrawable(watchIcon);
        ((ImageView) view.findViewById(R.id.ivBtnCheckout)).setImageDrawable(watchIcon);
        ((ImageView) view.findViewById(R.id.ivBtnCheckwait)).setImageDrawable(watchIcon);
        ((ImageView) view.findViewById(R.id.ivVisitCanceled)).setImageDrawable(canceledIcon);
        ((ImageView) view.findViewById(R.id.ivVisitFinished)).setImageDrawable(doneIcon);
        ImageView btnMoreOptions = (ImageView) view.findViewById(R.id.ivbtnMoreOptions);
        btnMoreOptions.setImageDrawable(new IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_more_horiz).colorRes(R.color.btn_color_secondary_icon).sizeDp(25).paddingDp(3));
        // Builds a new popup on each tap, so the menu always reflects the tags as they are at that
        // moment.
        moreOptionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                HashMap<String, Object> map;
                // Goes up two levels, from the button through its wrapper to the layout that
                // carries the PlannedVisit tag. The button's own tag holds the action map given to
                // ActionMenuAdapter.
                LinearLayout pendingLayout = (LinearLayout) v.getParent().getParent();
                PlannedVisit visit = (PlannedVisit) pendingLayout.getTag();

                // If the card is unbound (no tag) or there is no activity, the tap is ignored and
                // no popup is built.
                if (visit != null && activity != null) {
                    map = (HashMap) v.getTag();
                    ActionMenuAdapter adapter = new ActionMenuAdapter(activity, map);
                    actionPopup = new ListPopupWindow(activity);
                    actionPopup.setAdapter(adapter);
                    actionPopup.setAnchorView(v);
                    // Shifts the popup 100 pixels down from its anchor.
                    actionPopup.setVerticalOffset(100);
                    // Width comes from measuring the adapter's rows, so the longest menu entry
                    // fits.
                    actionPopup.setContentWidth(AppUtils.measureContentWidth(activity, adapter));
                    actionPopup.setModal(true);
                    // The chosen entry goes to itemClickListener, which reads the actionPopup
                    // field set just above.
                    actionPopup.setOnItemClickListener(itemClickListener);
                    actionPopup.show();
                }
            }
        });
    }

    /**
     * On click listener.
     */

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Dismissed first, so the popup does not stay over the screen that the action opens.
            actionPopup.dismiss();

            // Each menu row carries a VisitRowTag on its tvDesc view. The action code picks the
            // target: 0 check-in, 1 schedule screen, 2 cancel, 3 customer. The target id is read
            // as a visit id or a customer id to match. Any other code does nothing.
            ActionMenuAdapter.VisitRowTag row = (ActionMenuAdapter.VisitRowTag) view.findViewById(R.id.tvDesc).getTag();
            Bundle bund = new Bundle();
            if (row.getAction() == 0) {
                CheckinFragment checkinFragment = new CheckinFragment();
                bund.putLong("plannedVisitId", row.getTargetId());
                checkinFragment.setArguments(bund);
                activity.replaceFragment(checkinFragment);
            } else if (row.getAction() == 2) {
                CancelFragment cancelFragment = new CancelFragment();
                bund.putLong("visitId", row.getTargetId());
                cancelFragment.setArguments(bund);
                activity.replaceFragment(cancelFragment);
            } else if (row.getAction() == 1) {
                Intent intent = new Intent(activity,
                        ScheduleVisit.class);

                // Uses the user selected in the activity, not the appUserId field this holder was
                // given.
                bund.putLong("appUserId", activity.getSelectedAppUser().getId());
                bund.putLong("visitId", row.getTargetId());
                intent.putExtras(bund);
                // Request code 1090 lets the activity tell this result apart from the 1092
                // visit-service result used below.
                activity.startActivityForResult(intent, 1090);
            } else if (row.getAction() == 3) {

                Intent intent = new Intent(activity, CustomerActivity.class);
                // For action 3 the target id is a customer id, sent with this holder's accountId.
                intent.putExtra("customerId", row.getTargetId());
                intent.putExtra("accountId", accountId);

                activity.startActivity(intent);
            }

        }
    };

    /**
     * On click listener.
     */

    private View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            // Here the tag sits on the clicked view itself (the card or the canceled badge), not
            // on a parent as with the other buttons.
            PlannedVisit plannedVisit = (PlannedVisit) view.getTag();

            if (plannedVisit != null && activity != null) {

                // Negative ids mark visits that are expired or not yet available
                if (plannedVisit.getId() == -15) {
                    // Cancels the previous toast, so quick repeated taps replace the message
                    // instead of queueing several.
                    if (toast != null) {
                        toast.cancel();
                    }
                    toast = Toast.makeText(activity, activity.getString(R.string.expired), Toast.LENGTH_SHORT);
                    toast.show();
                } else if (plannedVisit.getId() == -10) {
                    if (toast != null) {
                        toast.cancel();
                    }
                    toast = Toast.makeText(activity, activity.getString(R.string.visit_available_planned_day), Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    // Status routing, case-insensitive. "p" or "w" goes to check-in (patient main
                    // in patient mode). "c" goes to the cancel report. "f" or "foff" goes to
                    // history. Anything else goes to checkout. For example, "FOFF" counts as
                    // finished and goes to history.
                    String status = plannedVisit.getStatus();
                    Bundle plannedVisitBundle = new Bundle();
                    plannedVisitBundle.putLong("plannedVisitId", plannedVisit.getId());
                    // Bundle.putLong takes a primitive, so a missing accomplished id is sent as
                    // -1, which the history logic also treats as not accomplished.
                    plannedVisitBundle.putLong("accomplishedId", plannedVisit.getAccomplishedId() == null ? -1 : plannedVisit.getAccomplishedId());
                    // The same id is stored under both "plannedVisitId" and "id", so every
                    // fragment this bundle can reach finds the key it reads.
                    plannedVisitBundle.putLong("id", plannedVisit.getId());
                    if (status.equalsIgnoreCase("p") || status.equalsIgnoreCase("w")) {
                        if (ZmApplication.isPatientMode(activity)) {
                            PatientMainFragment patientMainFragment = new PatientMainFragment();
                            patientMainFragment.setArguments(plannedVisitBundle);
                            activity.replaceFragment(patientMainFragment);
                        } else {
                            CheckinFragment checkinFragment = new CheckinFragment();
                            checkinFragment.setArguments(plannedVisitBundle);
                            activity.replaceFragment(checkinFragment);
                        }

                    } else if (status.equalsIgnoreCase("c")) {
                        CancelReportFragment cancelReportFragment = new CancelReportFragment();
                        cancelReportFragment.setArguments(plannedVisitBundle);
                        activity.replaceFragment(cancelReportFragment);
                    } else {
                        // The status is known here not to be p, w or c. Only f and foff count as
                        // finished; every other status, still in progress, opens checkout.
                        boolean finished = plannedVisit.getStatus().equalsIgnoreCase("f") || plannedVisit.getStatus().equalsIgnoreCase("foff");
                        if (!finished) {
                            if (ZmApplication.isPatientMode(activity)) {
                                CheckoutMainFragment fragment = new CheckoutMainFragment();
                                fragment.setArguments(plannedVisitBundle);
                                activity.replaceFragment(fragment);
                            } else {
                                CheckoutFragment checkoutFragment = new CheckoutFragment();
                                checkoutFragment.setArguments(plannedVisitBundle);
                                activity.replaceFragment(checkoutFragment);
                            }
                        } else {
                            goToDetailHistory(plannedVisit);
                        }
                    }
                }
            }
        }
    };

    /**
     * Shared by the row, details and checkout paths. An account whose register status is "e" is
     * sent to the incomplete-register screen. Otherwise it has three outcomes: open the stored
     * history now, sync history only, or sync check-ins and then history.
     */
    private void goToDetailHistory(PlannedVisit plannedVisit) {
        Logger.log("PlannedVisitNewViewHolder", "goToDetailHistory(1)");
        if (activity.getAccount().getRegisterStatus().equalsIgnoreCase("e")) {
            Logger.log("PlannedVisitNewViewHolder", "goToDetailHistory(1.1)");
            activity.replaceFragment(new IncompleteRegisterFragment());
        } else {
            Logger.log("PlannedVisitNewViewHolder", "goToDetailHistory(2)");
            Long accomplishedVisitId = plannedVisit.getAccomplishedId();
            // Null and every negative id count as not yet accomplished on this device. It is stored
            // too, so the sync handler does not open another card's visit.
            if (accomplishedVisitId == null || accomplishedVisitId <= -1) {
                Logger.log("PlannedVisitNewViewHolder", "goToDetailHistory(2.1)");
                lastAccomplishedVisitId = accomplishedVisitId;
                syncCheckinsAndHistory(false);
            } else {
                Logger.log("PlannedVisitNewViewHolder", "goToDetailHistory(2.2)");
                // A non-negative id may still be missing from the local database. Then only the
                // accomplished-visit sync runs, and the handler looks the id up again afterwards.
                AccomplishedVisit accomplishedVisit = VisitRepository.getInstance(activity).getAccomplishedVisit(plannedVisit.getAccomplishedId());
                // Set before the sync starts, so the handler looks up this card's visit and not
                // one left over from an earlier tap.
                lastAccomplishedVisitId = plannedVisit.getAccomplishedId();
                if (accomplishedVisit == null) {

                    Logger.log("PlannedVisitNewViewHolder", "goToDetailHistory(2.2.1)");

                    syncCheckinsAndHistory(true);

                } else {
                    Logger.log("PlannedVisitNewViewHolder", "goToDetailHistory(2.2.2)");

                    Intent intent = new Intent(activity, VisitServiceActivity.class);
                    intent.putExtra("appUserId", appUserId);
                    // The company id is sent as a String, while the user id and the accomplished
                    // visit id are sent as longs.
                    intent.putExtra("companyId", String.valueOf(companyId));
                    intent.putExtra("accomplishedVisitId", accomplishedVisit.getId());
                    intent.putExtra("popFragmentIncomplete", false);
                    // Same launch and request code 1092 as the post-sync handler, so both paths
                    // reach the activity the same way.
                    activity.startActivityForResult(intent, 1092);

                }
            }
        }

    }

    /**
     * On click listener.
     */


    private View.OnClickListener detailsClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {

            // The details button's direct parent carries the PlannedVisit tag.
            LinearLayout pendingLayout = (LinearLayout) view.getParent();
            PlannedVisit visit = (PlannedVisit) pendingLayout.getTag();

            if (visit != null && activity != null) {
                goToDetailHistory(visit);

            }
        }
    };

    /**
     * On checkin Click Listener.
     */

    private View.OnClickListener checkinClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View btnView) {

            // Only the planned visit id is passed here, unlike the row path, which also adds the
            // accomplished id.
            LinearLayout pendingLayout = (LinearLayout) btnView.getParent();
            PlannedVisit visit = (PlannedVisit) pendingLayout.getTag();

            if (visit != null && activity != null) {
                Bundle plannedVisitBundle = new Bundle();

                // The check-in screen is opened whatever the status; the patient-mode choice works
                // the same as in the row handler.
                plannedVisitBundle.putLong("plannedVisitId", visit.getId());

                if (ZmApplication.isPatientMode(activity)) {
                    PatientMainFragment patientMainFragment = new PatientMainFragment();
                    patientMainFragment.setArguments(plannedVisitBundle);
                    activity.replaceFragment(patientMainFragment);
                } else {
                    CheckinFragment checkinFragment = new CheckinFragment();
                    checkinFragment.setArguments(plannedVisitBundle);
                    activity.replaceFragment(checkinFragment);
                }
            }
        }
    };

    /**
     * On checkout Click Listener.
     */

    private View.OnClickListener checkoutClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View btnView) {

            LinearLayout pendingLayout = (LinearLayout) btnView.getParent();
            PlannedVisit visit = (PlannedVisit) pendingLayout.getTag();

            if (visit != null && activity != null) {
                Bundle plannedVisitBundle = new Bundle();

                // The checkout path keys the visit by its foreign id, with the same -1 rule for a
                // missing accomplished id.
                plannedVisitBundle.putLong("plannedVisitForeignId", visit.getForeignId());
                plannedVisitBundle.putLong("accomplishedId", visit.getAccomplishedId() == null ? -1 : visit.getAccomplishedId());
                plannedVisitBundle.putLong("id", visit.getId());

                // A finished visit sent here, for example from the finished button, goes to its
                // history instead of checkout.
                boolean finished = visit.getStatus().equalsIgnoreCase("f") || visit.getStatus().equalsIgnoreCase("foff");

                if (!finished) {
                    if (ZmApplication.isPatientMode(activity)) {
                        CheckoutMainFragment fragment = new CheckoutMainFragment();
                        fragment.setArguments(plannedVisitBundle);
                        activity.replaceFragment(fragment);
                    } else {
                        CheckoutFragment checkoutFragment = new CheckoutFragment();
                        checkoutFragment.setArguments(plannedVisitBundle);
                        activity.replaceFragment(checkoutFragment);
                    }
                } else {
                    goToDetailHistory(visit);

                }
            }
        }
    };

    /**
     * Runs in two phases. With false, it uploads check-ins and waits for a SyncRequestEvent, which
     * calls this again with true. With true, it fetches accomplished visits and waits for
     * AccomplishedVisitsSyncEvent. Loading is turned on here on the calling thread, and only the
     * history handler turns it off.
     */
    private void syncCheckinsAndHistory(final boolean historySync) {

        Logger.log("PlannedVisitNewViewHolder", "syncCheckinsAndHistory()");

        activity.setLoading(true);
        // Sync calls go to a background thread so the UI thread is not blocked.
        new Thread(new Runnable() {
            @Override
            public void run() {

                if (!historySync) {
                    Logger.log("PlannedVisitNewViewHolder", "syncCheckinsAndHistory(1)");

                    // Registers before the sync is triggered, so a completion event posted quickly
                    // is not missed.
                    EventBus.getDefault().register(holder);
                    pendingCheckinSync = true;

                    SyncManager.getInstance(activity).syncCheckins();
                } else {
                    Logger.log("PlannedVisitNewViewHolder", "syncCheckinsAndHistory(2)");
                    pendingHistorySync = true;
                    // Sync accomplished visits from ten days before to ten days after now
                    int syncTimeInterval = 60 * 60 * 24 * 10;
                    // currentTimestamp() is called twice, so the two ends are taken a moment
                    // apart.
                    int fromDate = com.brarinix.zoemob.api.util.DateUtils.currentTimestamp() - syncTimeInterval;
                    int toDate = com.brarinix.zoemob.api.util.DateUtils.currentTimestamp() + syncTimeInterval;
                    // Registers again for the history phase. The SyncRequestEvent handler
                    // unregisters first, since EventBus rejects registering a subscriber that is
                    // already registered.
                    EventBus.getDefault().register(holder);
                    VisitRepository.getInstance(activity).syncAccomplishedVisits(fromDate, toDate);
                }
            }

        }).start();

    }

    /**
     * Delivered on the main thread, so it can call back into the activity safely. Only event types
     * 3 and 4 end the wait for the check-in sync; other types leave the registration in place.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onMessageEvent(final SyncRequestEvent event) {
        if (event.getType() == 3 ||
                event.getType() == 4) {
            // Unregisters even when no check-in sync is pending, so a holder that is only waiting
            // for the history event stops receiving both kinds of event.
            EventBus.getDefault().unregister(holder);
            if (pendingCheckinSync) {
                pendingCheckinSync = false;
                // Clears the flag before chaining, so a second type 3 or 4 event cannot start
                // another history sync.
                syncCheckinsAndHistory(true);
            }
        }
    }

    /**
     * Acts only while this holder has a history sync pending, so holders that did not start one
     * ignore the event. Every branch clears the flag and stops the loading state, so the spinner
     * started in syncCheckinsAndHistory always ends here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onMessageEvent(final AccomplishedVisitsSyncEvent event) {
        Logger.log("PlannedVisitNewViewHolder", "AccomplishedVisitsSyncEvent(): " + pendingHistorySync);
        if (pendingHistorySync) {

            // Reads the shared static id. Null or negative (the check-in-first path, for example
            // -1) cannot be looked up, so the flow falls back to the all-visits screen.
            if (lastAccomplishedVisitId != null && lastAccomplishedVisitId >= 0) {
                Logger.log("PlannedVisitNewViewHolder", "AccomplishedVisitsSyncEvent(2)");
                // The same lookup as in goToDetailHistory, now run after the sync has had a chance
                // to store the visit.
                AccomplishedVisit accomplishedVisit = VisitRepository.getInstance(activity).getAccomplishedVisit(lastAccomplishedVisitId);
                if (accomplishedVisit != null) {
                    EventBus.getDefault().unregister(holder);
                    activity.setLoading(false);
                    pendingHistorySync = false;
                    Logger.log("PlannedVisitNewViewHolder", "AccomplishedVisitsSyncEvent(2.1)");
                    Intent intent = new Intent(activity, VisitServiceActivity.class);
                    intent.putExtra("appUserId", appUserId);
                    intent.putExtra("companyId", String.valueOf(companyId));
                    intent.putExtra("accomplishedVisitId", lastAccomplishedVisitId);
                    // Passes the id the lookup was made with, which the found record holds too,
                    // under the same extras and request code as the direct path.
                    activity.startActivityForResult(intent, 1092);
                } else {
                    Logger.log("PlannedVisitNewViewHolder", "AccomplishedVisitsSyncEvent(2.2)");

                    EventBus.getDefault().unregister(holder);
                    activity.setLoading(false);
                    pendingHistorySync = false;
                    // The visit still is not stored after the sync, so the user is sent to the
                    // full visit list instead of an empty detail screen.
                    activity.openScreen(MainActivity.SCREEN_ALL_VISITS);
                }
            } else {

                Logger.log("PlannedVisitNewViewHolder", "AccomplishedVisitsSyncEvent(3)");

                EventBus.getDefault().unregister(holder);
                activity.setLoading(false);
                pendingHistorySync = false;
                // No usable accomplished id was recorded, so no single visit can be opened; only
                // the list is shown.
                activity.openScreen(MainActivity.SCREEN_ALL_VISITS);
            }

        }

    }

}
