/*
 * Builds a vertical layout with a horizontal progress bar above an SDKWebView that fills the
 * remaining height. It then wires the optional script bridge and presenter from intent extras,
 * loads the URL, and tells the WEBVIEW callback that the view is shown. Back first steps through
 * the page history. Activity results go to the web view first, then to the presenter. onDestroy
 * tears down the web view, frees the callback slot if it still holds this page's callback, and
 * then reports the dismiss.
 */
package com.lanrato.riversdk.core.webveiew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lanrato.riversdk.common.utils.ReflectUtil;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.presenter.IActivityPresenter;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;

/**
 * Shows the page of extra URL in an SDKWebView. The script bridge (JS_METHOD_CLASS_PATH, injected
 * as INJECT_OBJECT_NAME) and the presenter (ACTIVITY_PRESENTER_CLASS_PATH) are created from their
 * class names when those classes exist. The WEBVIEW ShowViewCallback registered when the page
 * opens hears when it shows and when it closes, and is then removed.
 */
public class WebViewActivity extends Activity {
    public static final String TAG = "WebViewActivity";

    private SDKWebView mWebView;
    /**
     * This stays null when the extra names no class or the created object is not an
     * IActivityPresenter, and every use checks for null.
     */
    private IActivityPresenter mPresenter;
    private ShowViewCallback mShowViewCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        // The horizontal style with a max of 100 shows a page-progress value instead of a spinner.
        // The bar is handed to SDKWebView.
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        layout.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mWebView = new SDKWebView(this, progressBar);
        // A height of 0 with weight 1 gives the web view all the height the progress bar leaves.
        layout.addView(mWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);

        Object jsMethod = ReflectUtil.getObject(intent.getStringExtra("JS_METHOD_CLASS_PATH"));
        String injectName = intent.getStringExtra("INJECT_OBJECT_NAME");
        // Only an SDKJSMethod receives the activity and web view; any other object can still be
        // injected if a name is given.
        if (jsMethod instanceof SDKJSMethod) {
            ((SDKJSMethod) jsMethod).setActivity(this);
            ((SDKJSMethod) jsMethod).setWebView(mWebView);
        }
        // Injection needs both an object and a non-empty name; otherwise the page has no bridge.
        if (jsMethod != null && StringUtils.isNotEmpty(injectName)) {
            mWebView.addJavascriptInterface(jsMethod, injectName);
        }
        Object presenter = ReflectUtil.getObject(intent.getStringExtra("ACTIVITY_PRESENTER_CLASS_PATH"));
        if (presenter instanceof IActivityPresenter) {
            mPresenter = (IActivityPresenter) presenter;
        }

        // The page is loaded only after the bridge is added, so its first load already sees the
        // injected object.
        mWebView.load(intent.getStringExtra("URL"));
        // The callback is read once and kept, so onDestroy can tell whether the registry slot was
        // taken by another callback in the meantime.
        mShowViewCallback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW);
        if (mShowViewCallback != null) {
            mShowViewCallback.onViewShow();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the page history while there is one; only on the first page does it
        // close the activity.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBackPage();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mWebView != null) {
            mWebView.onActivityResult(this, requestCode, resultCode, data);
        }
        if (mPresenter != null) {
            mPresenter.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.onDestroy();
            mWebView = null;
        }
        if (mShowViewCallback != null) {
            // The slot is cleared only if it still holds this page's callback, so a callback
            // registered later by another page stays in place.
            if (SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW) == mShowViewCallback) {
                SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, null);
            }
            // The dismiss is reported even when the slot no longer held this callback, so the
            // listener that heard the show also hears the close.
            mShowViewCallback.onViewDismiss();
        }
        super.onDestroy();
    }
}
