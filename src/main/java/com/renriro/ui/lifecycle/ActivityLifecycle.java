package com.renriro.ui.lifecycle;

/**
 * Keeps when the last of the app's activities stopped.
 */
public final class ActivityLifecycle {
    private static long lastStoppedAt;

    private ActivityLifecycle() {
    }

    public static void onStopped() {
        lastStoppedAt = System.currentTimeMillis();
    }
}
