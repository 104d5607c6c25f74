/*
 * Backs a list of popup rows built once from a map. The entries are copied into a list at
 * construction, so row order follows the map's iteration order and later changes to the map are
 * not seen. Each row shows the key as text and carries the value as its tag for click handling.
 */
package com.renriro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renriro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of a visit card's more-options popup: each entry of the map is a row, its key the text
 * shown and its value the VisitRowTag that the row's tvDesc carries.
 */
public class ActionMenuAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<Map.Entry<String, Object>> rows;

    public ActionMenuAdapter(Context context, HashMap<String, Object> actions) {
        inflater = LayoutInflater.from(context);
        // With a LinkedHashMap, as PlannedVisitAdapter passes, rows keep insertion order; a plain
        // HashMap gives no fixed order.
        rows = new ArrayList<>(actions.entrySet());
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the row's value, not its label.
        return rows.get(position).getValue();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given; text and tag are both reset, so no stale action
        // survives reuse.
        View view = convertView != null ? convertView : inflater.inflate(R.layout.item_action_menu, parent, false);
        TextView desc = (TextView) view.findViewById(R.id.tvDesc);
        desc.setText(rows.get(position).getKey());
        desc.setTag(rows.get(position).getValue());
        return view;
    }

    /**
     * What a row does (0 checkin, 1 reschedule, 2 cancel, 3 customer) and the id it acts on.
     */
    public static final class VisitRowTag {
        private final int action;
        private final long targetId;

        public VisitRowTag(int action, long targetId) {
            this.action = action;
            this.targetId = targetId;
        }

        public int getAction() {
            return action;
        }

        public long getTargetId() {
            return targetId;
        }
    }
}
