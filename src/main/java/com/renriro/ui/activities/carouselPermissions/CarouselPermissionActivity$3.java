package com.renriro.ui.activities.carouselPermissions;

import android.os.Build;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.brarinix.zoemob.api.permissions.PermissionUtils;

final class CarouselPermissionActivity$3 implements View.OnClickListener {
    final CarouselPermissionActivity activity;

    CarouselPermissionActivity$3(CarouselPermissionActivity activity) {
        this.activity = activity;
    }

    /**
     * The activity call with true runs before the system dialog opens. Below Android 11 fine and
     * background location are asked together; from 11 on the system ignores such a request, so
     * fine location is asked first and background location alone once fine is granted. Request
     * code 101 is shared by every permission button.
     */
    public final void onClick(View view) {
        CarouselPermissionActivity.access$1600(this.activity, true);
        String[] PERMISSIONS = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION"};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            String asked = PermissionUtils.hasPermission(this.activity, PERMISSIONS[0]) ? PERMISSIONS[1] : PERMISSIONS[0];
            PERMISSIONS = new String[]{asked};
        }
        ActivityCompat.requestPermissions(this.activity, PERMISSIONS, 101);
    }
}
