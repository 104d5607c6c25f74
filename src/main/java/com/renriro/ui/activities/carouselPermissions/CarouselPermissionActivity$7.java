package com.renriro.ui.activities.carouselPermissions;

import android.view.View;

import androidx.core.app.ActivityCompat;

final class CarouselPermissionActivity$7 implements View.OnClickListener {
    final CarouselPermissionActivity activity;

    CarouselPermissionActivity$7(CarouselPermissionActivity activity) {
        this.activity = activity;
    }

    /**
     * Microphone request under shared code 101. The activity call precedes the request.
     */
    public final void onClick(View view) {
        CarouselPermissionActivity.access$2300(this.activity, true);
        String[] PERMISSIONS = new String[]{"android.permission.RECORD_AUDIO"};
        ActivityCompat.requestPermissions(this.activity, PERMISSIONS, 101);
    }
}
