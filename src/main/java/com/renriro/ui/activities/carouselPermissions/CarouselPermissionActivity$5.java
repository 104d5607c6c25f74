package com.renriro.ui.activities.carouselPermissions;

import android.view.View;

import androidx.core.app.ActivityCompat;

final class CarouselPermissionActivity$5 implements View.OnClickListener {
    final CarouselPermissionActivity activity;

    CarouselPermissionActivity$5(CarouselPermissionActivity activity) {
        this.activity = activity;
    }

    /**
     * Camera request under the same code 101 used by the other permission buttons.
     */
    public final void onClick(View view) {
        CarouselPermissionActivity.access$1900(this.activity, true);
        String[] PERMISSIONS = new String[]{"android.permission.CAMERA"};
        ActivityCompat.requestPermissions(this.activity, PERMISSIONS, 101);
    }
}
