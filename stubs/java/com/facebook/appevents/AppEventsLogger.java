// Stand-in for the Facebook SDK's AppEventsLogger (com.facebook.appevents), not the real library.
package com.facebook.appevents;

import android.app.Activity;

/**
 * Tracks whether app events are active.
 */
public class AppEventsLogger {

    private static boolean active;

    public static void activateApp(Activity activity, String applicationId) {
        active = true;
    }

    public static void deactivateApp(Activity activity) {
        active = false;
    }

    public static boolean isActive() {
        return active;
    }
}
