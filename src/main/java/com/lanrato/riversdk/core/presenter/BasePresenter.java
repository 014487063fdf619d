package com.lanrato.riversdk.core.presenter;

import android.app.Activity;

/**
 * Base of the presenters behind a web page's script bridge.
 */
public class BasePresenter {

    /**
     * Hands a reply to the page: callback is the page's function name, extra its argument.
     */
    public interface JSCallback {
        void onFinished(String callback, String extra);
    }

    public void closeWebview(Activity activity) {
        if (activity != null) {
            activity.finish();
        }
    }
}
