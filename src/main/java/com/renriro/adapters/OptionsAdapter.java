/*
 * Supplies a spinner with labels from one list and values from a parallel list, matched by index.
 * Rows are counted and drawn from labels, while getItem returns values. Both setters keep the list
 * that was passed in, not a copy, and refresh the spinner.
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
 * Spinner adapter of labels with String values at the same positions; getItem gives the value.
 */
public class OptionsAdapter extends BaseAdapter {
    private final Context context;
    private List<String> labels = new ArrayList<String>();
    private List<String> values = new ArrayList<String>();

    public OptionsAdapter(Context context) {
        this.context = context;
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
        notifyDataSetChanged();
    }

    public void setValues(List<String> values) {
        this.values = values;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // values must hold at least as many entries as labels, or getItem throws
        // IndexOutOfBoundsException for the extra rows.
        return labels.size();
    }

    @Override
    public Object getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * The platform spinner layouts have a TextView as their root, which the cast relies on; a
     * recycled view only has its text replaced.
     */
    private View bind(int position, View convertView, ViewGroup parent, int layout) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layout, parent, false));
        view.setText(labels.get(position));
        return view;
    }
}
