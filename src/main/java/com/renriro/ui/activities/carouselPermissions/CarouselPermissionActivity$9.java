package com.renriro.ui.activities.carouselPermissions;

import android.view.View;

final class CarouselPermissionActivity$9 implements View.OnClickListener {
    final CarouselPermissionActivity activity;

    CarouselPermissionActivity$9(CarouselPermissionActivity activity) {
        this.activity = activity;
    }

    /**
     * Steps forward one page. Past the last page the pager clamps the index.
     */
    public final void onClick(View view) {
        this.activity.viewPager.setCurrentItem(this.activity.viewPager.getCurrentItem() + 1);
    }
}
