/*
 * Stand-in for com.llollox.androidtoggleswitch (ToggleSwitch), a library that is not served here.
 * A small two-position toggle with only the member the app calls: two buttons side by side, the
 * left one labelled by android:textOff (position 0), the right one by android:textOn (position 1);
 * tapping one checks it. getCheckedPosition() is null until one is checked.
 */
package com.llollox.androidtoggleswitch.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ToggleSwitch extends LinearLayout {
    private static final int CHECKED_BG = Color.parseColor("#1565C0");
    private static final int UNCHECKED_BG = Color.parseColor("#E0E0E0");

    private final TextView[] buttons = new TextView[2];
    private Integer checkedPosition = null;

    public ToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);

        // android.R.attr.textOn (0x01010124) sorts before textOff (0x01010125).
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.textOn, android.R.attr.textOff });
        addButton(0, a.getString(1));
        addButton(1, a.getString(0));
        a.recycle();
        update();
    }

    private void addButton(final int position, String label) {
        TextView button = new TextView(getContext());
        button.setText(label);
        button.setGravity(Gravity.CENTER);
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                checkedPosition = position;
                update();
            }
        });
        buttons[position] = button;
        addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    private void update() {
        for (int i = 0; i < buttons.length; i++) {
            boolean checked = checkedPosition != null && checkedPosition == i;
            buttons[i].setBackgroundColor(checked ? CHECKED_BG : UNCHECKED_BG);
            buttons[i].setTextColor(checked ? Color.WHITE : Color.BLACK);
        }
    }

    public Integer getCheckedPosition() {
        return checkedPosition;
    }
}
