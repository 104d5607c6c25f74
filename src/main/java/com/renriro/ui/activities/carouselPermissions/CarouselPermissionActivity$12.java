package com.renriro.ui.activities.carouselPermissions;

final class CarouselPermissionActivity$12 implements Runnable {
    final CarouselPermissionActivity activity;

    CarouselPermissionActivity$12(CarouselPermissionActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs the controller update on whichever thread executes this Runnable.
     */
    public final void run() {
        this.activity.controller.update();
    }
}
