/*
 * Exercises OptionSpinner through its builder inside a bare activity. builder() makes the shared
 * LinearLayout the content and supplies three labels, three values and a listener. The listener
 * records each callback as value, label and programmatic flag. view() idles the main looper first,
 * so queued selection callbacks run, then looks inside the single child the build adds to the
 * parent.
 */
package com.renriro.ui.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.renriro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OptionSpinnerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final LinearLayout parent = new LinearLayout(activity);
    private final List<String> calls = new ArrayList<>();
    /**
     * Kept mutable because build() is expected to insert the placeholder and custom values into
     * this same list.
     */
    private final List<Long> values = new ArrayList<>(Arrays.asList(10L, 20L, 30L));

    /**
     * Each call sets the same parent as content again, so two builds in one test add to one parent
     * and report to one call list.
     */
    private OptionSpinner.OptionSpinnerBuilder builder() {
        activity.setContentView(parent);
        return new OptionSpinner.OptionSpinnerBuilder(activity, parent)
                .setLabels(new ArrayList<>(Arrays.asList("Red", "Green", "Blue")))
                .setValues(values)
                .setListener((value, label, programmatic) -> calls.add(value + " " + label + " " + programmatic));
    }

    private View view(int id) {
        shadowOf(Looper.getMainLooper()).idle();
        return parent.getChildAt(0).findViewById(id);
    }

    @Test
    public void buildsWithPlaceholderAndCustomEntryAndSkipsTheFirstCallback() {
        // A first option title and a custom label give five entries: -1 for the placeholder, the
        // three values, then -2 for the custom entry, as the shared values list shows after build.
        // The initial selection must fire no callback.
        OptionSpinner options = builder().setFirstOptionTitle("Choose").setCustomOptionLabel("Other")
                .setNormalTextColor(Color.RED).setSelectedTextColor(Color.BLUE).build();
        Spinner spinner = (Spinner) view(R.id.spOptions);

        assertEquals(1, parent.getChildCount());
        assertEquals(Arrays.asList(-1L, 10L, 20L, 30L, -2L), values);
        assertEquals(Long.valueOf(-1), options.getSelectedValue());
        assertEquals(View.GONE, view(R.id.tvPredefinedOption).getVisibility());
        assertTrue(calls.isEmpty());
        // Checked at position 1, the first real value: dropdown rows use the normal colour and the
        // closed view the selected colour.
        assertEquals(Color.RED, ((TextView) spinner.getAdapter().getDropDownView(1, null, spinner)).getCurrentTextColor());
        assertEquals(Color.BLUE, ((TextView) spinner.getAdapter().getView(1, null, spinner)).getCurrentTextColor());

        // Selecting the custom value -2 shows the free-text field, and the callback reports
        // programmatic true as asked.
        options.selectValue(-2L, true);
        assertEquals(View.VISIBLE, view(R.id.etCustomOption).getVisibility());
        assertTrue(options.isCustomSelected());
        assertEquals("-2 Other true", calls.get(0)); // Robolectric's spinner reports a selection twice

        options.selectValue(20L, true);
        assertEquals(View.GONE, view(R.id.etCustomOption).getVisibility());
        assertEquals(Long.valueOf(20), options.getSelectedValue());
        assertTrue(calls.contains("20 Green true"));

        options.selectValue(20L, true); // already selected: no callback, so nothing is left raised
        // A selection made on the spinner itself and one made with programmatic false must both
        // report false. No true may be left over from the earlier selectValue(20, true).
        spinner.setSelection(3);
        view(R.id.spOptions);
        options.selectValue(10L, false);
        view(R.id.spOptions);
        assertTrue(calls.contains("30 Blue false") && calls.contains("10 Red false"));
        assertFalse(calls.contains("30 Blue true") || calls.contains("10 Red true"));
    }

    @Test
    public void enableNotifyDeliversTheFirstCallback() {
        // Only the second builder enables notify, so the one recorded callback is its initial
        // selection of the first value, 10, with programmatic false.
        builder().enableNotify(false).build();
        builder().enableNotify(true).build();
        view(R.id.spOptions);
        assertEquals(Arrays.asList("10 Red false"), calls);
    }

    @Test
    public void predefinedTextShowsTheSelectedLabelInsteadOfTheSpinner() {
        // With predefined text the spinner hides and a text view shows the chosen value's label.
        // setSelectedValue then updates that text and notifies with programmatic false, and
        // clearSelection empties it.
        OptionSpinner options = builder().setShowPredefinedText(true).setSelectedValue(20L).build();
        TextView text = (TextView) view(R.id.tvPredefinedOption);
        assertEquals(View.GONE, view(R.id.spOptions).getVisibility());
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals("Green", text.getText().toString());

        options.setSelectedValue(30L);
        assertEquals("Blue", text.getText().toString());
        assertEquals(Long.valueOf(30), options.getSelectedValue());
        assertEquals("30 Blue false", calls.get(calls.size() - 1));
        options.clearSelection();
        assertEquals("", text.getText().toString());
    }

    @Test
    public void buildRefusesMissingContextOrParentAndUnevenLists() {
        // A null context, a null parent, or three labels against two values with a first option
        // title must each make build() throw IllegalArgumentException.
        OptionSpinner.OptionSpinnerBuilder[] bad = {
            new OptionSpinner.OptionSpinnerBuilder(null, parent),
            new OptionSpinner.OptionSpinnerBuilder(activity, null),
            builder().setFirstOptionTitle("Choose").setValues(new ArrayList<>(Arrays.asList(1L, 2L)))};
        for (OptionSpinner.OptionSpinnerBuilder builder : bad) {
            try {
                builder.build();
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
        // None of the refused builds may leave a view in the parent.
        assertEquals(0, parent.getChildCount());
    }
}
