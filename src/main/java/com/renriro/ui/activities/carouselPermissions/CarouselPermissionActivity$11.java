package com.renriro.ui.activities.carouselPermissions;

final class CarouselPermissionActivity$11 implements Runnable {
    final CarouselPermissionActivity activity;

    CarouselPermissionActivity$11(CarouselPermissionActivity activity) {
        this.activity = activity;
    }

    /**
     * Wraps a single activity call as a Runnable so it can be handed to a thread or handler.
     */
    public final void run() {
        CarouselPermissionActivity.access$3400(this.activity);
    }
}
