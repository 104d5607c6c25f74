/*
 * Builds an AlertDialog around one number field and reports the typed number, together with the
 * same view, to the listener when OK is pressed. Create it, then call show. It never writes the
 * view's tag itself, so the listener must store the new quantity there for the next dialog to open
 * with it.
 */
package com.renriro.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.renriro.R;

/**
 * Asks for a new quantity for a quantity view. It opens with the view's current quantity (its
 * Integer tag) and hands the typed number, with the view, to the listener on OK.
 */
public class QuantityDialog {
    public interface OnQuantityChangeListener {
        void onQuantityChanged(View viewQuantity, int quantity);
    }

    private final AlertDialog dialog;

    public QuantityDialog(Context context, final View viewQuantity, final OnQuantityChangeListener listener) {
        // The root is null because the AlertDialog attaches the content view itself.
        View content = LayoutInflater.from(context).inflate(R.layout.dialog_quantity, null);
        final EditText etQuantity = content.findViewById(R.id.etQuantity);

        Object current = viewQuantity.getTag();
        // If the tag is missing or is not an Integer, the field opens empty.
        if (current instanceof Integer) {
            etQuantity.setText(String.valueOf(current));
            // This puts the cursor after the prefilled text; for example, "12" gives selection
            // index 2.
            etQuantity.setSelection(etQuantity.getText().length());
        }

        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.quantity)
                .setView(content)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        int quantity;
                        try {
                            // The text is trimmed first, so " 7 " gives 7. Empty text, "1.5" or a
                            // number outside the int range throws, and the dialog closes with no
                            // callback. "-3" parses and is passed on.
                            quantity = Integer.parseInt(etQuantity.getText().toString().trim());
                        } catch (NumberFormatException e) {
                            return; // nothing typed: the quantity stays
                        }

                        if (listener != null) {
                            listener.onQuantityChanged(viewQuantity, quantity);
                        }
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }
}
