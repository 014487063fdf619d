/*
 * Base bridge object for page scripts. It holds weak references to the Activity and WebView, so
 * the bridge does not keep them alive, and sends native-to-page calls through
 * SDKWebView.invokeJSMethod. setActivity and setWebView must run before the getters, which
 * dereference the references directly.
 */
package com.lanrato.riversdk.core.webveiew.model;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lanrato.riversdk.core.webveiew.SDKWebView;

import java.lang.ref.WeakReference;

public class SDKJSMethod {

    public static final String TAG = "SDKJSMethod";

    public WeakReference<Activity> mActivityWF;
    public WeakReference<WebView> mWebViewWF;

    /**
     * 设置Activity
     *
     * @param activity
     */
    public void setActivity(Activity activity) {
        mActivityWF = new WeakReference<>(activity);
    }

    /**
     * 获取Activity
     *
     * @return
     */
    public Activity getActivity() {
        // Returns null once the Activity has been collected.
        return mActivityWF.get();
    }

    /**
     * 设置WebView
     *
     * @param webView
     */
    public void setWebView(WebView webView) {
        mWebViewWF = new WeakReference<>(webView);
    }

    /**
     * 获取WebView
     *
     * @return
     */
    public WebView getWebView() {
        return mWebViewWF.get();
    }

    @JavascriptInterface
    public void close() {//客户端的跟WebView相关的方法最好按顺序排，方便查询和扩展

    }

    // 客户端调用js方法模板
    public void invokeJSMethod(String jsMethodName, String params) {
        if (getWebView() == null) {
            return;
        }
        // Plain WebViews are skipped, because only SDKWebView offers invokeJSMethod.
        if (getWebView() instanceof SDKWebView) {
            SDKWebView sdkWebView = (SDKWebView) getWebView();
            sdkWebView.invokeJSMethod(jsMethodName, params);
        }
    }

}
