/*
 * Counts started activities to tell when the app as a whole moves to the foreground or background,
 * and reports each move to one listener. Register it on the Application; onActivityStarted and
 * onActivityStopped keep the count balanced.
 */
package com.lanrato.riversdk.core.monitor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 根据已启动的Activity数量判断应用进入前台或后台
 */
public class RiverDataLifeCallback implements Application.ActivityLifecycleCallbacks {

    public interface AppStatusListener {
        void onBackground();

        void onForeground(boolean isLaunch);
    }

    private final AppStatusListener mListener;
    /**
     * Number of activities currently started; zero means the app is in the background.
     */
    private int mStartedCount;
    /**
     * Set after the first foreground event, so only that first event is flagged as a launch.
     */
    private boolean mLaunched;

    public RiverDataLifeCallback(AppStatusListener listener) {
        mListener = listener;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Only the step from 0 to 1 signals the foreground; moving from activity A to B starts B
        // before A stops, so the count goes 1, 2, 1 and no event fires.
        if (mStartedCount++ == 0) {
            mListener.onForeground(!mLaunched);
            mLaunched = true;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // An Activity started before registration is stopped without a counted start.
        if (mStartedCount > 0 && --mStartedCount == 0) {
            mListener.onBackground();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
