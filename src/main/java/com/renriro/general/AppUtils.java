package com.renriro.general;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.brarinix.zoemob.api.util.Logger;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Locale;

public final class AppUtils {

    public static int dpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Closes the keyboard and takes the focus from the field being edited before a save.
     */
    public static void prepareSave(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(view.getWindowToken(), 0);
            view.clearFocus();
        }
    }

    /**
     * The width of the widest row of the adapter, for a popup that fits its content.
     */
    public static int measureContentWidth(Context context, ListAdapter adapter) {
        ViewGroup parent = new FrameLayout(context);
        int maxWidth = 0;
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < adapter.getCount(); i++) {
            View itemView = adapter.getView(i, null, parent);
            itemView.measure(unspecified, unspecified);
            maxWidth = Math.max(maxWidth, itemView.getMeasuredWidth());
        }
        return maxWidth;
    }

    public static Locale getLocale(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getResources().getConfiguration().getLocales().get(0);
        }
        return context.getResources().getConfiguration().locale;
    }

    /**
     * The address at a position (reverse geocoding), or null when none is found.
     */
    public static Address getAddress(Context context, LatLng position) {
        try {
            List<Address> addresses = new Geocoder(context, getLocale(context))
                    .getFromLocation(position.latitude, position.longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                return addresses.get(0);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }

    /**
     * Null becomes an empty text; any other text is trimmed.
     */
    public static String sanitize(String value) {
        return value == null ? "" : value.trim();
    }

    /**
     * The address lines joined by ", ".
     */
    public static String formatAddress(Address address) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (result.length() > 0) {
                result.append(", ");
            }
            result.append(address.getAddressLine(i));
        }
        return result.toString();
    }
}
