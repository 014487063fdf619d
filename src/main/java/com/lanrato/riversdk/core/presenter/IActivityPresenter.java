package com.lanrato.riversdk.core.presenter;

import android.app.Activity;

/**
 * A presenter that a host activity (WebViewActivity) loads by class name and tells of its life.
 */
public interface IActivityPresenter {

    void onCreate(Activity activity);

    void onDestroy(Activity activity);
}
