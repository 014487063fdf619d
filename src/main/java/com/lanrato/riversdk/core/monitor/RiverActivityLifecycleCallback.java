/*
 * Reports a UI-show event to the monitor singleton each time an activity resumes; every other
 * lifecycle callback is a no-op.
 */
package com.lanrato.riversdk.core.monitor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 页面展示打点：每个Activity展示时上报
 */
public class RiverActivityLifecycleCallback implements Application.ActivityLifecycleCallbacks {

    /**
     * This fires on every resume, so returning to an activity from another screen or from the
     * background reports it again. The event goes through the RiverDataMonitor singleton, which
     * must be usable whenever activities resume.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        RiverDataMonitor.getInstance().trackUIShow(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
