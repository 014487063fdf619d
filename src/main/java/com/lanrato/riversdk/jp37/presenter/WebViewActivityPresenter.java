package com.lanrato.riversdk.jp37.presenter;

import android.app.Activity;
import android.content.Intent;

import com.lanrato.riversdk.core.presenter.IActivityPresenter;
import com.lanrato.riversdk.jp37.login.JPLoginManagerImpl;

/**
 * Presenter of the jp37 web pages: a sign-in that a page's bind or switch account starts answers
 * to the web activity, which hands the result on to the login handlers.
 */
public class WebViewActivityPresenter implements IActivityPresenter {

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        JPLoginManagerImpl.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }
}
