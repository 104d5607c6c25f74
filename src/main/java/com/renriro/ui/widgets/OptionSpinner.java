/*
 * Builds a labelled Spinner of Long values, with an optional read-only text in its place and an
 * optional free-text field for a custom option. OptionSpinnerBuilder checks and pads the label and
 * value lists, inserting -1 for a leading title entry and -2 for a trailing custom entry, and
 * build creates the widget, which inflates its layout and adds itself to the parent. Spinner
 * selections pass through itemSelectedListener, which toggles the custom field and notifies the
 * listener. selectingProgrammatically is shared between selectValue, setSelectedValue and that
 * listener: it is set before a selection and cleared after the listener hears it. -3 is returned
 * when no value can be found.
 */
package com.renriro.ui.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.renriro.R;
import com.renriro.adapters.OptionsAdapter2;
import com.brarinix.zoemob.api.util.Logger;

import java.util.ArrayList;
import java.util.List;

public final class OptionSpinner {
	private Context context;
	private ViewGroup parent;

	private List<String> labels;
	private List<Long> values;
	/**
	 * Set when a custom label was given, meaning the last entry holds -2.
	 */
	private boolean hasCustomOption = false;
	private boolean customSelected = false;
	private boolean notifyEnabled = true;
	/**
	 * Becomes true after the first spinner callback is skipped and is never reset, so at most one
	 * callback per instance is dropped.
	 */
	private boolean suppressNotify = false;
	/**
	 * Passed to the listener as isProgrammatically, then cleared after the call.
	 */
	private boolean selectingProgrammatically = false;

	private Long selectedValue = null;
	private boolean showPredefinedText = false;

	private String firstOptionTitle = "";
	private String customHint = "";
	private String customOptionLabel = "";

	private int normalTextColor;
	private int selectedTextColor;

	private LinearLayout rootView;
	private Spinner spinner;
	private TextView predefinedText;
	private EditText customEdit;
	private OptionsAdapter2 adapter;

	private OnOptionSelectedListener listener;

	private OptionSpinner(OptionSpinnerBuilder builder) {
		this.context = builder.context;
		this.parent = builder.parent;
		this.labels = builder.labels;
		this.values = builder.values;
		this.firstOptionTitle = builder.firstOptionTitle;
		this.customOptionLabel = builder.customOptionLabel;
		this.normalTextColor = builder.normalTextColor;
		this.selectedTextColor = builder.selectedTextColor;
		this.listener = builder.listener;

		this.customHint = builder.customHint;
		this.selectedValue = builder.selectedValue;
		this.showPredefinedText = builder.showPredefinedText;
		this.notifyEnabled = builder.notifyEnabled;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.rootView = (LinearLayout) inflater.inflate(
				R.layout.widget_options_spinner, parent, false);

		this.spinner = (Spinner) this.rootView.findViewById(R.id.spOptions);
		this.predefinedText = (TextView) this.rootView
				.findViewById(R.id.tvPredefinedOption);
		this.customEdit = (EditText) this.rootView
				.findViewById(R.id.etCustomOption);
		// Custom hint
		if(!TextUtils.isEmpty(this.customHint)) {
			customEdit.setHint(this.customHint);
		}

		hasCustomOption = !TextUtils.isEmpty(this.customOptionLabel);

		// Creating data adapter
		this.adapter = new OptionsAdapter2(this.context);
		// Creating data to fill spinner options
		adapter.setLabels(this.labels);
		adapter.setValues(this.values);
		// Setting text color for selected or active item
		adapter.setSelectedTextColor(this.selectedTextColor);
		adapter.setNormalTextColor(this.normalTextColor);
		// Setting data adapter for spinner
		spinner.setAdapter(adapter);
		// Setting value selected
		if (this.selectedValue != null) {
			// indexOf compares Long values with equals, so a value held in a different Long object
			// still matches.
			int selected = indexOfValue(selectedValue);
			if (selected >= 0) {
				spinner.setSelection(selected);
			}
		}
		// Selecting item when spinner is active
		spinner.setOnItemSelectedListener(itemSelectedListener);
		// Handling predefined text
		if (!showPredefinedText) {
			predefinedText.setVisibility(View.GONE);
			spinner.setVisibility(View.VISIBLE);
		} else {
			spinner.setVisibility(View.GONE);
			predefinedText.setVisibility(View.VISIBLE);

			// With a null selectedValue this index is -1 and the text stays empty.
			int selected = indexOfValue(selectedValue);
			if (selected >= 0) {
				predefinedText.setText(labels.get(selected));
			}
		}

		// The widget adds itself to parent, so build must run only once per parent slot.
		parent.addView(rootView);
	}

	private void updateVisibility() {
		if (!showPredefinedText) {
			predefinedText.setVisibility(View.GONE);
			spinner.setVisibility(View.VISIBLE);
		} else {
			spinner.setVisibility(View.GONE);
			predefinedText.setVisibility(View.VISIBLE);
		}
	}

	public void clearSelection() {
		setSelectedValue(null);
	}

	public void setSelectedValue(Long value) {
		// A null value clears the stored value and the text shown; no listener is told.
		if (value != null) {
			this.selectedValue = value;

			int pos = indexOfValue(selectedValue);
			if (pos >= 0) {
				String label = labels.get(pos);
				// The predefined text is updated even while the spinner is shown; the spinner's
				// own position is not changed here.
				predefinedText.setText(label);
				// This path notifies regardless of notifyEnabled, and a value missing from values
				// changes the stored value without telling the listener.
				if (listener != null) {
					listener.onOptionSelected(value, label,
							selectingProgrammatically);
					selectingProgrammatically = false;
				}
			}
		} else {
			this.selectedValue = null;
			predefinedText.setText("");
		}

		// showPredefinedText is fixed at build time, so this re-applies the same visibility.
		updateVisibility();
	}

	private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// -3 stays when the position is outside the lists, and the listener then gets -3 with
			// an empty label.
			Long value = -3L;
			String label = "";
			try {
				value = values.get(position);
				label = labels.get(position);
			} catch (Exception e) {
				Logger.error(context.getClass().getName(),
						"Error to select an item!");
			}

			// -2 marks the custom option, which shows the free text field
			if (hasCustomOption) {
				// The Long is unboxed for this comparison, so it matches by value.
				if (value == -2L) {
					customSelected = true;
					customEdit.setVisibility(View.VISIBLE);
				} else {
					customSelected = false;
					customEdit.setVisibility(View.GONE);
				}
			}

			// Client listener; the first selection is skipped unless notify is enabled
			if (listener != null) {
				// With notify disabled the first callback only sets suppressNotify; every later
				// callback reaches the listener.
				if (notifyEnabled || suppressNotify) {
					listener.onOptionSelected(value, label,
							selectingProgrammatically);
					selectingProgrammatically = false;
				} else {
					suppressNotify = true;
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {
		}
	};

	public boolean isCustomSelected() {
		return customSelected;
	}

	public void selectValue(Long value, boolean isProgrammatically) {
		int position = indexOfValue(value);
		// The flag is set only for a new position, the one selection that calls back, so it
		// cannot reach a later one.
		if (position >= 0 && position != spinner.getSelectedItemPosition()) {
			selectingProgrammatically = isProgrammatically;
			spinner.setSelection(position);
		}
	}

	public Long getSelectedValue() {
		Long selectedValue = (this.selectedValue == null) ? -3L
				: this.selectedValue;
		// The spinner position is used when nothing is stored or the spinner is on screen; an
		// invalid position, such as -1 from an empty spinner, throws inside values.get and ends in
		// -3. Example: showPredefinedText true with stored 20 returns 20 without reading the
		// spinner.
		if (this.selectedValue == null || !showPredefinedText) {
			int position = spinner.getSelectedItemPosition();
			try {
				return values.get(position);
			} catch (Exception e) {
				Logger.error(getClass().getName(),
						"Error to get position o getSelectedOptionValue();");
				Logger.logException(e);
			}
			selectedValue = -3L;
		}

		return selectedValue;
	}

	public String getCustomText() {
		// Empty string when the field has no text, so callers need no null check.
		return (customEdit != null && customEdit.getText() != null) ? customEdit
				.getText().toString() : "";
	}

	private int indexOfValue(Long value) {
		int selected = -1;
		try {
			selected = values.indexOf(value);
		} catch (Exception e) {
			Logger.error(getClass().getName(), "Error to get position from title!");
		}

		return selected;
	}

	public interface OnOptionSelectedListener {
		void onOptionSelected(Long value, String label,
				boolean isProgrammatically);
	}

	public final static class OptionSpinnerBuilder {
		/**
		 * Builder state is copied into OptionSpinner by its private constructor; the lists are
		 * passed on as the same objects.
		 */
		private Context context;
		private ViewGroup parent;

		private List<String> labels;
		private List<Long> values;

		private Long selectedValue = null;
		private boolean showPredefinedText = false;

		/**
		 * This defaults to false, so the spinner's first callback is skipped unless enableNotify
		 * is called with true.
		 */
		private boolean notifyEnabled = false;

		private String firstOptionTitle = "";
		private String customOptionLabel = "";

		private String customHint = "";

		private int normalTextColor;
		private int selectedTextColor;

		private OnOptionSelectedListener listener;

		public OptionSpinnerBuilder(Context context, ViewGroup parent) {
			this.context = context;
			this.parent = parent;
		}

		public OptionSpinnerBuilder setLabels(List<String> labels) {
			this.labels = labels;
			return this;
		}

		public OptionSpinnerBuilder setValues(List<Long> values) {
			this.values = values;
			return this;
		}

		public OptionSpinnerBuilder setSelectedValue(Long selectedValue) {
			this.selectedValue = selectedValue;
			return this;
		}

		public OptionSpinnerBuilder setShowPredefinedText(
				boolean showPredefinedText) {
			this.showPredefinedText = showPredefinedText;
			return this;
		}

		public OptionSpinnerBuilder enableNotify(boolean notify) {
			this.notifyEnabled = notify;
			return this;
		}

		public OptionSpinnerBuilder setFirstOptionTitle(String firstTitle) {
			this.firstOptionTitle = firstTitle;
			return this;
		}

		public OptionSpinnerBuilder setCustomOptionLabel(String customLabel) {
			this.customOptionLabel = customLabel;
			return this;
		}

		public OptionSpinnerBuilder setCustomHint(String customHint) {
			this.customHint = customHint;
			return this;
		}

		public OptionSpinnerBuilder setNormalTextColor(int color) {
			this.normalTextColor = color;
			return this;
		}

		public OptionSpinnerBuilder setSelectedTextColor(int color) {
			this.selectedTextColor = color;
			return this;
		}

		public OptionSpinnerBuilder setListener(OnOptionSelectedListener listener) {
			this.listener = listener;
			return this;
		}

		/**
		 * Example: labels [A, B], values [10, 20], title "Pick" and custom "Other" give labels
		 * [Pick, A, B, Other] and values [-1, 10, 20, -2]; the given lists are changed in place,
		 * so they must be modifiable.
		 */
		public OptionSpinner build() {

			if (context == null) {
				throw new IllegalArgumentException("Context cannot be null!");
			}

			if (parent == null) {
				throw new IllegalArgumentException(
						"ViewParent cannot be null!");
			}

			if (labels == null) {
				labels = new ArrayList<String>();
			}

			if (values == null) {
				values = new ArrayList<Long>();
			}

			if (!TextUtils.isEmpty(firstOptionTitle)) {
				labels.add(0, firstOptionTitle);
				values.add(0, -1L);
			}

			// total counts the title entry too, so the custom entry is appended at the end of both
			// lists after the size check.
			int total = labels.size();
			int delta = total - values.size();
			// The sizes are compared after the title entry is added to both lists, so only a
			// mismatch in the caller's lists fails here.
			if (delta > 0 || delta < 0) {
				throw new IllegalArgumentException(
						"The options and values required same size!");
			}

			if (!TextUtils.isEmpty(customOptionLabel)) {
				labels.add(total, customOptionLabel);
				values.add(total, -2L);
			}

			return new OptionSpinner(this);
		}
	}
}
