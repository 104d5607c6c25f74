/*
 * Feeds a ViewPager six pages, each inflated from one layout and filled by its position from three
 * string arrays, with a button that calls into the owning activity. While a page is attached it is
 * kept in an array, so update can rewrite every live page's status line in place. Each status is
 * worked out again each time from the activity's asked flags and the current permission or
 * location-provider state. The last page only closes the carousel and shows no status.
 */
package com.renriro.ui.activities.carouselPermissions;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.renriro.R;
import com.brarinix.zoemob.api.permissions.PermissionUtils;

/**
 * The six pages of the permission carousel: location, location settings, camera, storage,
 * microphone, and the last page that ends it. Each permission page shows, once asked, whether it
 * was granted or refused.
 */
final class PermissionPagesAdapter extends PagerAdapter {
    /**
     * Positions index the title, text and button arrays directly, so each of those arrays needs at
     * least this many entries. A shorter one throws ArrayIndexOutOfBoundsException in
     * instantiateItem.
     */
    private static final int PAGES = 6;

    private final CarouselPermissionActivity activity;
    /**
     * A slot is filled only while the pager has that page attached, and destroyItem clears it.
     * This is how update and showState skip pages that are not built.
     */
    private final View[] pages = new View[PAGES];

    PermissionPagesAdapter(CarouselPermissionActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return PAGES;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so checking identity is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // attachToRoot is false because the page is added to the container by hand below.
        View page = LayoutInflater.from(activity).inflate(R.layout.carousel_page, container, false);
        ((TextView) page.findViewById(R.id.tvTitle)).setText(activity.getResources().getStringArray(R.array.carousel_titles)[position]);
        ((TextView) page.findViewById(R.id.tvText)).setText(activity.getResources().getStringArray(R.array.carousel_texts)[position]);
        Button button = (Button) page.findViewById(R.id.btAction);
        button.setText(activity.getResources().getStringArray(R.array.carousel_buttons)[position]);
        button.setOnClickListener(listenerFor(position));
        container.addView(page);
        // The page must be stored before showState runs, because showState reads it from the
        // array. In the other order, a new page would show no status until the next update.
        pages[position] = page;
        showState(position);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Clearing the slot stops update from writing to a view the pager has already removed.
        pages[position] = null;
    }

    /**
     * Shows again on every page in place what was granted and what was refused.
     */
    void update() {
        for (int position = 0; position < PAGES; position++) {
            showState(position);
        }
    }

    /**
     * Cases 0 to 4 follow the same page order as the switch in showState, and any other position
     * (only 5 here) ends the carousel. To reorder pages, change both switches and the string
     * arrays together.
     */
    private View.OnClickListener listenerFor(int position) {
        switch (position) {
            case 0: return activity::askLocation;
            case 1: return activity::openLocationSettings;
            case 2: return activity::askCamera;
            case 3: return activity::askStorage;
            case 4: return activity::askMicrophone;
            default: return view -> activity.finishCarousel();
        }
    }

    private void showState(int position) {
        View page = pages[position];
        // This skips pages that are not attached and the last page, which has no status.
        if (page == null || position >= PAGES - 1) {
            return;
        }
        boolean asked;
        boolean granted;
        switch (position) {
            case 0:
                asked = activity.locationAsked;
                granted = PermissionUtils.hasPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
                break;
            case 1:
                asked = activity.locationSettingsAsked;
                // Location settings counts as granted when either provider is on. For example,
                // with GPS off and network location on, the page shows granted.
                LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                granted = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                        || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                break;
            case 2:
                asked = activity.cameraAsked;
                granted = PermissionUtils.hasPermission(activity, Manifest.permission.CAMERA);
                break;
            case 3:
                asked = activity.storageAsked;
                granted = PermissionUtils.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
            // Position 5 returned early above, so the default here can only be position 4, the
            // microphone.
            default:
                asked = activity.microphoneAsked;
                granted = PermissionUtils.hasPermission(activity, Manifest.permission.RECORD_AUDIO);
                break;
        }
        TextView state = (TextView) page.findViewById(R.id.tvStatus);
        // Granted is checked first, so a permission granted outside the carousel shows as granted
        // even if the page never asked. Refused shows only once the page has asked and the
        // permission is still missing. Otherwise the status is blank.
        if (granted) {
            state.setText(R.string.carousel_granted);
            state.setTextColor(ContextCompat.getColor(activity, R.color.carousel_granted));
        } else if (asked) {
            state.setText(R.string.carousel_refused);
            state.setTextColor(ContextCompat.getColor(activity, R.color.carousel_refused));
        } else {
            state.setText("");
        }
    }
}
