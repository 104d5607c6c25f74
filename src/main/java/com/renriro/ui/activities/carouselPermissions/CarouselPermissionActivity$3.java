package com.renriro.ui.activities.carouselPermissions;

import android.view.View;

import androidx.core.app.ActivityCompat;

final class CarouselPermissionActivity$3 implements View.OnClickListener {
    final CarouselPermissionActivity activity;

    CarouselPermissionActivity$3(CarouselPermissionActivity activity) {
        this.activity = activity;
    }

    /**
     * The activity call with true runs before the system dialog opens. Fine and background
     * location are asked together under request code 101, which every permission button shares.
     */
    public final void onClick(View view) {
        CarouselPermissionActivity.access$1600(this.activity, true);
        String[] PERMISSIONS = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION"};
        ActivityCompat.requestPermissions(this.activity, PERMISSIONS, 101);
    }
}
