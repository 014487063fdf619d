package com.lanrato.riversdk.core.presenter;

import android.app.Activity;
import android.content.Intent;

/**
 * A presenter that a host activity (WebViewActivity) loads by class name and hands its activity
 * results to, e.g. those of a platform sign-in a page started.
 */
public interface IActivityPresenter {

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
