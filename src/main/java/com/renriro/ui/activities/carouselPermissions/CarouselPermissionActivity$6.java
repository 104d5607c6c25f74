package com.renriro.ui.activities.carouselPermissions;

import android.view.View;

import androidx.core.app.ActivityCompat;

final class CarouselPermissionActivity$6 implements View.OnClickListener {
    final CarouselPermissionActivity activity;

    CarouselPermissionActivity$6(CarouselPermissionActivity activity) {
        this.activity = activity;
    }

    /**
     * Storage write request, also code 101. The activity call with true runs before the dialog
     * appears.
     */
    public final void onClick(View view) {
        CarouselPermissionActivity.access$2100(this.activity, true);
        String[] PERMISSIONS = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
        ActivityCompat.requestPermissions(this.activity, PERMISSIONS, 101);
    }
}
