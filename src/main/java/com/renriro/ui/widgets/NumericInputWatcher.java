/*
 * Validates an EditText's contents as a number after every edit and shows or hides an error
 * TextView. Each change is parsed to a Float and handed to a FilterValidation built from the given
 * filters; its error message, when present, is shown, otherwise the message view is hidden.
 */
package com.renriro.ui.widgets;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renriro.R;
import com.renriro.ui.validation.FilterValidation;
import com.brarinix.zoemob.api.util.Logger;
import com.brarinix.zoemob.api.form.model.InputFilter;

import java.util.List;

public final class NumericInputWatcher implements TextWatcher {
	private View view;
	private EditText editText;
	private List<InputFilter> items;
	private String inputType;
	private Boolean complement;

	private TextView messageView;

	private FilterValidation filter = null;

	public NumericInputWatcher(View view, EditText editText,
			List<InputFilter> items, String inputType, boolean complement) {

		this.view = view;
		this.editText = editText;
		this.items = items;
		this.complement = complement;
		this.inputType = inputType;

		// Numeric mode is on when inputType equals "number" ignoring case; inputType must not be
		// null because equalsIgnoreCase is called on it.
		this.filter = new FilterValidation(null, inputType.equalsIgnoreCase("number"), items);

		if (this.view != null) {
			// complement chooses which of the two message views inside view shows errors; with a
			// null view there is none and showMessage does nothing.
			this.messageView = (TextView) view.findViewById(!this.complement ? R.id.tvMainInputFilter
					: R.id.tvComplementInputFilter);
		}
	}

	public EditText getEditText() {
		return editText;
	}

	@Override
	public void onTextChanged(CharSequence text, int start, int before,
			int count) {
		// Do nothing
	}

	@Override
	public void beforeTextChanged(CharSequence text, int start, int count,
			int after) {
		// Do nothing
	}

	@Override
	public void afterTextChanged(Editable value) {

		if (!filter.isActive()) {
			return;
		}

		Float formattedValue = null;
		// Text that is not a float, such as "" or "-", leaves formattedValue null and null is
		// passed to validateNumber; "1e3" parses as 1000.
		try {
			formattedValue = Float.valueOf(value.toString());
		} catch (Exception e) {
			Logger.error(getClass().getName(), "Error to convert string to float");
		}

		filter.validateNumber(formattedValue);

		if (filter.hasError()) {
			showMessage(filter.getMessage());
		} else {
			showMessage(null);
		}
	}

	private void showMessage(String message) {
		if (messageView != null) {
			// An empty or null message hides the view rather than showing blank text.
			if (!TextUtils.isEmpty(message)) {
				messageView.setVisibility(View.VISIBLE);
				messageView.setText(message);
			} else {
				messageView.setVisibility(View.GONE);
			}
		}
	}
}
