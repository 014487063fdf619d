/*
 * Base view that a host Activity loads as a page and forwards its lifecycle to. Every callback
 * here is an empty default, so a subclass overrides only the ones it needs, and each lifecycle
 * callback receives the host Activity.
 */
package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;

/**
 * 由宿主Activity加载的页面, 接收宿主的生命周期
 */
public abstract class IView extends FrameLayout {

    public IView(Context context) {
        super(context);
    }

    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onBackPressed() {
    }
}
