package com.renriro.ui.activities.carouselPermissions;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

final class CarouselPermissionActivity$1 implements ViewPager.OnPageChangeListener {
    final CarouselPermissionActivity activity;

    CarouselPermissionActivity$1(CarouselPermissionActivity activity) {
        this.activity = activity;
    }

    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Both arrows are shown first, then hidden at the ends: Previous at position 0 and Next at 5
     * or above. This treats the carousel as six pages, 0 to 5.
     */
    public final void onPageSelected(int position) {
        CarouselPermissionActivity.access$1100(this.activity, position);
        this.activity.previousButton.setVisibility(View.VISIBLE);
        this.activity.nextButton.setVisibility(View.VISIBLE);
        if (position <= 0) {
            this.activity.previousButton.setVisibility(View.GONE);
        }

        if (position >= 5) {
            this.activity.nextButton.setVisibility(View.GONE);
        }
        this.activity.onPageChanged(position);
    }

    public final void onPageScrollStateChanged(int state) {
    }

}
