/*
 * Drives a spinner from labels and parallel Long values matched by index. getItem returns the
 * label and getItemId returns the value, so callers read the chosen value through the selected
 * item id. Row count comes from labels, and text colour is applied to each view when it is bound.
 */
package com.renriro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner adapter of labels with Long values at the same positions. The item shown in the closed
 * spinner takes the selected text colour, the items of the drop-down list the normal one.
 */
public class OptionsAdapter2 extends BaseAdapter {
    private final Context context;
    private List<String> labels = new ArrayList<String>();
    private List<Long> values = new ArrayList<Long>();
    private int normalTextColor;
    private int selectedTextColor;

    public OptionsAdapter2(Context context) {
        this.context = context;
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
        notifyDataSetChanged();
    }

    /**
     * Stores the list itself; values must be at least as long as labels, or getItemId throws for
     * the extra positions.
     */
    public void setValues(List<Long> values) {
        this.values = values;
        notifyDataSetChanged();
    }

    /**
     * The colour setters do not call notifyDataSetChanged, so a new colour shows only when views
     * are bound again.
     */
    public void setNormalTextColor(int normalTextColor) {
        this.normalTextColor = normalTextColor;
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public Object getItem(int position) {
        return labels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Unboxes the Long at this position, e.g. values [7, 12] make position 1 report id 12.
        return values.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_item, selectedTextColor);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item, normalTextColor);
    }

    private View bind(int position, View convertView, ViewGroup parent, int layout, int textColor) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layout, parent, false));
        view.setText(labels.get(position));
        if (textColor != 0) { // 0: no colour was given, the layout's own stays
            view.setTextColor(textColor);
        }
        return view;
    }
}
