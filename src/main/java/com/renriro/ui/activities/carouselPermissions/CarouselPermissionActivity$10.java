package com.renriro.ui.activities.carouselPermissions;

import android.view.View;

final class CarouselPermissionActivity$10 implements View.OnClickListener {
    final CarouselPermissionActivity activity;

    CarouselPermissionActivity$10(CarouselPermissionActivity activity) {
        this.activity = activity;
    }

    /**
     * Steps back one page. At page 0 the pager clamps the index, so nothing moves.
     */
    public final void onClick(View view) {
        this.activity.viewPager.setCurrentItem(this.activity.viewPager.getCurrentItem() - 1);
    }
}
