package com.renriro.ui.activities.carouselPermissions;

import android.content.Intent;
import android.view.View;

final class CarouselPermissionActivity$4 implements View.OnClickListener {
    final CarouselPermissionActivity activity;

    CarouselPermissionActivity$4(CarouselPermissionActivity activity) {
        this.activity = activity;
    }

    /**
     * Opens the system location settings screen. startActivity is used, so no result comes back to
     * the activity.
     */
    public final void onClick(View view) {
        CarouselPermissionActivity.access$1800(this.activity, true);
        Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
        this.activity.startActivity(intent);
    }
}
