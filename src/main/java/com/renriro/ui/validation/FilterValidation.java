/*
 * The constructor decides compatibility once, from every non-null filter. If a value is given, it
 * then runs the matching validate method, parsing the value first for number fields. validateText
 * and validateNumber can be called again later for new input. Each starts by resetting the failure
 * state, but compatibility stays as set at construction. getMessage and getWarning return the same
 * joined text, which may be null when the only problem is an incompatibility.
 */
package com.renriro.ui.validation;

import android.text.TextUtils;

import com.brarinix.zoemob.api.form.model.InputFilter;

import java.util.List;

/**
 * Checks a field's value against the input filters of its column. Each filter compares the value
 * with its reference value, held in the filter's hint (the customer's value for the filter's extra
 * field), using one of =, !=, >, >=, < and <=. A number field compares as numbers; a text field
 * compares ignoring case and takes only = and !=. A filter that cannot apply to the field (an order
 * operator or a number filter on a text field, a text filter on a number field, an unknown
 * operator) makes the filters incompatible. With a null value only the filters themselves are
 * checked, so the only warning is an incompatibility. A filter without a reference value, and an
 * empty value, fail nothing.
 */
public final class FilterValidation {
    private final boolean number;
    private final List<InputFilter> filters;
    /**
     * This is set only in the constructor and reset never clears it.
     */
    private boolean compatible = true;
    private boolean failed = false;
    private boolean blocking = false;
    private String message = null;

    public FilterValidation(String value, boolean number, List<InputFilter> filters) {
        this.number = number;
        this.filters = filters;

        if (filters != null) {
            for (InputFilter filter : filters) {
                if (filter != null && !appliesTo(filter)) {
                    compatible = false;
                }
            }
        }

        if (value != null) {
            if (number) {
                // A value that does not parse, such as "abc", becomes null. validateNumber then
                // returns right after reset, so no error is recorded.
                validateNumber(parseNumber(value));
            } else {
                validateText(value);
            }
        }
    }

    /**
     * Filters are checked while typing only when there are some and all of them apply to the
     * field.
     */
    public boolean isActive() {
        // For example, an empty list returns false even though compatible is still true.
        return filters != null && filters.size() > 0 && compatible;
    }

    public boolean isCompatible() {
        return compatible;
    }

    public boolean hasError() {
        return failed;
    }

    public String getMessage() {
        return message;
    }

    public boolean hasWarning() {
        // This is true for an incompatible filter set even when the value passes.
        return !compatible || failed;
    }

    public String getWarning() {
        return message;
    }

    /**
     * True when a failing filter is marked stopOnError.
     */
    public boolean isBlocking() {
        return blocking;
    }

    public void validateText(String value) {
        reset();
        // An empty value passes every filter.
        if (filters == null || TextUtils.isEmpty(value)) {
            return;
        }

        for (InputFilter filter : filters) {
            // Filters that do not apply are skipped rather than failed, so the rest of an
            // incompatible set is still checked.
            if (filter == null || filter.getHint() == null || !appliesTo(filter)) {
                continue;
            }

            boolean equal = value.equalsIgnoreCase(filter.getHint());
            String operator = filter.getOperator().trim();
            // appliesTo lets only "=" and "!=" through for text. With "=", a mismatch fails; with
            // "!=", a match fails. For example, value "yes" with hint "Yes" and "!=" fails.
            if (operator.equals("=") ? !equal : equal) {
                fail(filter);
            }
        }
    }

    public void validateNumber(Float value) {
        reset();
        if (filters == null || value == null) {
            return;
        }

        for (InputFilter filter : filters) {
            if (filter == null || !appliesTo(filter)) {
                continue;
            }

            // The reference is parsed again on every call. If the hint does not parse, that filter
            // is skipped.
            Float reference = parseNumber(filter.getHint());
            if (reference == null) {
                continue;
            }

            // For example, value 5 against reference 10 gives a negative result, so ">" fails and
            // "<" passes.
            int comparison = Float.compare(value, reference);
            boolean passes;
            switch (filter.getOperator().trim()) {
                case "=":
                    passes = comparison == 0;
                    break;
                case "!=":
                    passes = comparison != 0;
                    break;
                case ">":
                    passes = comparison > 0;
                    break;
                case ">=":
                    passes = comparison >= 0;
                    break;
                case "<":
                    passes = comparison < 0;
                    break;
                // appliesTo has already limited the operators to six, so the only one left here is
                // "<=".
                default: // "<="
                    passes = comparison <= 0;
                    break;
            }

            if (!passes) {
                fail(filter);
            }
        }
    }

    private boolean appliesTo(InputFilter filter) {
        // The operator is trimmed, so " >= " is accepted. A null operator becomes "", which
        // matches nothing, so that filter counts as incompatible.
        String operator = filter.getOperator() != null ? filter.getOperator().trim() : "";
        // "number" is matched ignoring case. Any other value type, or null, counts as text.
        boolean numberFilter = "number".equalsIgnoreCase(filter.getValueType());

        if (number) {
            return numberFilter && (operator.equals("=") || operator.equals("!=")
                    || operator.equals(">") || operator.equals(">=")
                    || operator.equals("<") || operator.equals("<="));
        }

        return !numberFilter && (operator.equals("=") || operator.equals("!="));
    }

    private void reset() {
        failed = false;
        blocking = false;
        message = null;
    }

    private void fail(InputFilter filter) {
        failed = true;
        // Blocking is combined with OR, so one failing filter marked stopOnError keeps it true for
        // the rest of the run.
        blocking |= filter.isStopOnError();
        // The messages of all failing filters are shown, one a line.
        if (!TextUtils.isEmpty(filter.getErrorMessage())) {
            // For example, two failing filters with messages "A" and "B" give "A\nB". A filter
            // with an empty message fails without adding text.
            message = TextUtils.isEmpty(message) ? filter.getErrorMessage()
                    : message + "\n" + filter.getErrorMessage();
        }
    }

    private static Float parseNumber(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }

        try {
            // The text is trimmed first, so " 2.5 " gives 2.5.
            return Float.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
