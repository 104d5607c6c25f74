/*
 * Binds each PlannedVisit to a card whose visible buttons, more-options actions and view tags
 * depend on the visit's status and on whether its start time falls within today. onBindViewHolder
 * hides every status button first, picks one branch by status and day, and fills an ordered action
 * map. It then sets the tags that PlannedVisitViewHolder reads when a card, button or popup row is
 * clicked. The list is replaced as a whole through setVisits.
 */
package com.renriro.adapters.visits;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renriro.R;
import com.renriro.adapters.ActionMenuAdapter;
import com.renriro.ui.activities.MainActivity;
import com.brarinix.zoemob.api.db.PlannedVisit;
import com.brarinix.zoemob.api.util.DateUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * MainActivity's visit list: one PlannedVisitViewHolder card a visit. A pending visit ("p" or
 * "w") of an earlier day shows as expired and one of a later day as not yet available; the card
 * then carries a visit of id -15 or -10 for the holder's row click.
 */
public class PlannedVisitAdapter extends RecyclerView.Adapter<PlannedVisitViewHolder> {
    private static final int SECONDS_IN_DAY = 60 * 60 * 24;
    private final MainActivity activity;
    /**
     * The account, company and user ids are passed unchanged to every holder created.
     */
    private final Long accountId;
    private final Long companyId;
    private final Long appUserId;
    private List<PlannedVisit> visits = new ArrayList<>();

    public PlannedVisitAdapter(MainActivity activity, Long accountId, Long companyId, Long appUserId) {
        this.activity = activity;
        this.accountId = accountId;
        this.companyId = companyId;
        this.appUserId = appUserId;
    }

    public void setVisits(List<PlannedVisit> visits) {
        // A null list is replaced by an empty one, so getItemCount never dereferences null; a list
        // that is given is kept, not copied.
        this.visits = visits != null ? visits : new ArrayList<PlannedVisit>();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return visits.size();
    }

    @Override
    public PlannedVisitViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_planned_visit, parent, false);
        return new PlannedVisitViewHolder(activity, view, accountId, companyId, appUserId);
    }

    @Override
    public void onBindViewHolder(PlannedVisitViewHolder holder, int position) {
        PlannedVisit visit = visits.get(position);
        // Shows a 1-based order number, e.g. position 0 reads "1".
        holder.customerOrderView.setText(String.valueOf(position + 1));
        holder.customerNameView.setText(visit.getCustomerName());
        holder.customerAddressView.setText(visit.getCustomerAddress());
        holder.visitTitleView.setText(visit.getTitle());
        // The 1000L multiplier forces long arithmetic; 1700000000 * 1000 in int arithmetic would
        // overflow.
        holder.visitDateView.setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                .format(new Date(visit.getStartTime() * 1000L)));
        holder.scheduledByLayout.setVisibility(TextUtils.isEmpty(visit.getScheduledBy()) ? View.GONE : View.VISIBLE);
        holder.scheduledByView.setText(visit.getScheduledBy());

        // Holders are recycled, so every status button is hidden before one branch shows its own;
        // without this, a card could keep a button from an earlier visit.
        holder.checkinButton.setVisibility(View.GONE);
        holder.checkwaitButton.setVisibility(View.GONE);
        holder.checkoutButton.setVisibility(View.GONE);
        holder.finishedButton.setVisibility(View.GONE);
        holder.expiredButton.setVisibility(View.GONE);
        holder.canceledButton.setVisibility(View.GONE);
        holder.openTaskButton.setVisibility(View.GONE);
        holder.continueButton.setVisibility(View.GONE);
        holder.seeDetailsButton.setVisibility(View.GONE);

        // A null status is treated as empty and so falls to the final else branch.
        String status = visit.getStatus() != null ? visit.getStatus() : "";
        boolean pending = status.equalsIgnoreCase("p") || status.equalsIgnoreCase("w");
        int startOfToday = DateUtils.getStartOfDay(Calendar.getInstance());
        PlannedVisit rowVisit = visit;
        HashMap<String, Object> actions = new LinkedHashMap<>();
        // Today's window is [startOfToday, startOfToday + 86400). With startOfToday at 1700000000,
        // a start of 1699999999 is expired and a start of exactly 1700086400 is not yet available.
        if (pending && (visit.getStartTime() < startOfToday || visit.getStartTime() >= startOfToday + SECONDS_IN_DAY)) {
            boolean expired = visit.getStartTime() < startOfToday;
            rowVisit = new PlannedVisit();
            // The placeholder carries only this id; its other fields stay at PlannedVisit's
            // defaults.
            rowVisit.setId(expired ? -15 : -10);
            ((TextView) holder.expiredButton.findViewById(R.id.tvExpired))
                    .setText(expired ? R.string.expired : R.string.visit_not_available);
            holder.expiredButton.setVisibility(View.VISIBLE);
            addAction(actions, R.string.visit_action_reschedule, 1, visit.getId());
            addAction(actions, R.string.visit_action_cancel, 2, visit.getId());
        } else if (pending) {
            (status.equalsIgnoreCase("p") ? holder.checkinButton : holder.checkwaitButton).setVisibility(View.VISIBLE);
            holder.openTaskButton.setVisibility(View.VISIBLE);
            addAction(actions, R.string.visit_checkin, 0, visit.getId());
            addAction(actions, R.string.visit_action_reschedule, 1, visit.getId());
            addAction(actions, R.string.visit_action_cancel, 2, visit.getId());
        } else if (status.equalsIgnoreCase("c")) {
            holder.canceledButton.setVisibility(View.VISIBLE);
        } else if (status.equalsIgnoreCase("f") || status.equalsIgnoreCase("foff")) {
            holder.finishedButton.setVisibility(View.VISIBLE);
            holder.seeDetailsButton.setVisibility(View.VISIBLE);
        } else {
            // Any status other than pending, "c", "f" or "foff" is treated as in progress.
            holder.checkoutButton.setVisibility(View.VISIBLE);
            holder.continueButton.setVisibility(View.VISIBLE);
        }
        // The customer row is added in every branch, after the others, so it is always last in the
        // popup.
        addAction(actions, R.string.visit_action_customer, 3, visit.getCustomerId());

        // Tags the holder's listeners read: the card and the cancelled button carry the visit, the
        // buttons' parent layout carries it, the more-options button carries its actions.
        holder.itemView.setTag(rowVisit);
        // Unlike the card, these always carry the real visit, even when the card holds a
        // placeholder.
        holder.canceledButton.setTag(visit);
        holder.actionButtons.setTag(visit);
        holder.moreOptionsButton.setTag(actions);
    }

    /**
     * Keys are the localised labels, so two actions with the same text would keep only the later
     * one; the LinkedHashMap keeps the order of these calls.
     */
    private void addAction(HashMap<String, Object> actions, int textId, int action, long targetId) {
        actions.put(activity.getString(textId), new ActionMenuAdapter.VisitRowTag(action, targetId));
    }
}
