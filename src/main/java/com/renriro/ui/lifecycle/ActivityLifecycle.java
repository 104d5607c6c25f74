/*
 * A final class offering one static, empty stop hook.
 */
package com.renriro.ui.lifecycle;

public final class ActivityLifecycle {

    /**
     * An activity of the app stopped; nothing in the app acts on it yet.
     */
    public static void onStopped() {
    }
}
