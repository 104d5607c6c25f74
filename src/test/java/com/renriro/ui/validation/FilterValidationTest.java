/*
 * Checks FilterValidation, which judges a typed value against a list of InputFilter rules. Each
 * case builds filters with filter() and a validation with check(). It then reads whether a warning
 * appears, its text, whether it blocks, and whether the filters fit the field type.
 */
package com.renriro.ui.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brarinix.zoemob.api.form.model.InputFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FilterValidationTest {

    /**
     * The reference value is stored as the filter's hint, and that is what these checks compare
     * the typed value against.
     */
    private static InputFilter filter(String valueType, String op, String reference, String message, boolean stop) {
        InputFilter f = new InputFilter();
        f.setValueType(valueType);
        f.setOperator(op);
        f.setHint(reference);
        f.setErrorMessage(message);
        f.setStopOnError(stop);
        return f;
    }

    /**
     * The number flag chooses numeric rather than text comparison. Results are read straight after
     * construction, so the constructor must already validate.
     */
    private static FilterValidation check(String value, boolean number, InputFilter... filters) {
        return new FilterValidation(value, number, Arrays.asList(filters));
    }

    /** Numbers compare as numbers ("10" > "9"), each operator at its boundary. */
    @Test
    public void numberOperatorsCompareAsNumbers() {
        // The rows pairing 9.0 with 9 and 10 with 10.0 show decimals parse to equal numbers, so
        // only the operator's boundary decides each result.
        String[][] cases = { // operator, value, reference, fails
                {">", "10", "9", "no"}, {">", "9.0", "9", "yes"}, {">=", "9.0", "9", "no"}, {">=", "8.5", "9", "yes"},
                {"<", "9", "10", "no"}, {"<", "10", "10", "yes"}, {"<=", "10", "10", "no"}, {"<=", "10.5", "10", "yes"},
                {"=", "10.0", "10", "no"}, {"=", "11", "10", "yes"}, {"!=", "11", "10", "no"}, {"!=", "10", "10.0", "yes"},
        };
        for (String[] c : cases) {
            FilterValidation v = check(c[1], true, filter("number", c[0], c[2], "bad", false));
            boolean fails = c[3].equals("yes");
            // The assert message names the case, for example 10>9, so a failing row can be
            // identified.
            assertEquals(c[1] + c[0] + c[2], fails, v.hasWarning());
            assertEquals(c[1] + c[0] + c[2], fails ? "bad" : null, v.getWarning());
        }
        // No reference value, and no number typed, fail nothing.
        assertFalse(check("5", true, filter("number", ">", null, "bad", true)).hasWarning());
        assertFalse(check("abc", true, filter("number", ">", "9", "bad", true)).hasWarning());
    }

    /** Failing messages show one a line; only a failing stopOnError filter blocks; a new check forgets the old. */
    @Test
    public void failingMessagesJoinAndOnlyStopOnErrorBlocks() {
        // 7 fails both the >10 and the <5 filter; only the second stops on error, so the
        // validation blocks. Messages join in filter order.
        FilterValidation v = check("7", true, filter("number", ">", "10", "Above 10", false),
                filter("number", "<", "5", "Below 5", true));
        assertEquals("Above 10\nBelow 5", v.getWarning());
        assertTrue(v.isBlocking());

        // Revalidating with 3 passes <5 but still fails >10, so the blocking message is dropped
        // and the warning no longer blocks.
        v.validateNumber(3f);
        assertEquals("Above 10", v.getWarning());
        assertFalse(v.isBlocking());
    }

    /** Text compares ignoring case with = and !=; a filter that cannot apply makes them incompatible. */
    @Test
    public void textFiltersIgnoreCaseAndMisfitFiltersAreIncompatible() {
        InputFilter equal = filter("string", "=", "Retail", "must", true);
        assertFalse(check("rETAIL", false, equal).hasWarning());
        assertEquals("must", check("Shop", false, equal).getWarning());
        assertEquals("not", check("retail", false, filter("string", "!=", "Retail", "not", false)).getWarning());
        // An empty value raises no warning, even against an = filter that stops on error.
        assertFalse(check("", false, equal).hasWarning());

        // A number filter or an order operator on a text field; a text filter on a number field.
        FilterValidation[] misfits = {check(null, false, equal, filter("number", "=", "1", "m", false)),
                check(null, false, filter("string", ">", "a", "m", false)),
                check(null, true, filter("string", "=", "1", "m", false))};
        for (FilterValidation v : misfits) {
            assertFalse(v.isCompatible());
            assertTrue(v.hasWarning());
            assertFalse(v.isActive());
        }
        // A number filter with an order operator fits a number field: it is active, and with no
        // value it warns of nothing.
        FilterValidation fits = check(null, true, filter("number", "<=", "1", "m", false));
        assertTrue(fits.isActive());
        assertFalse(fits.hasWarning());
        assertNull(fits.getWarning());
    }
}
