/*
 * Wraps an Android WebView for a host Activity. Each constructor runs one init that applies the
 * settings, hides the scrollbars and installs a chrome client and a page client, which are kept in
 * fields so later calls can reach them. Pages load through load or loadData, which store the URL
 * or HTML as the view's tag. Native code calls page functions through invokeJSMethod. The host
 * must forward onActivityResult and call onDestroy at the end, after which the view is destroyed.
 * An optional gesture detector reports vertical flings through WebviewScroolCallback.
 */
package com.lanrato.riversdk.core.webveiew;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;

import java.util.HashMap;

/**
 * webview基础配置和方法
 */
public class SDKWebView extends WebView {
    public static final String TAG = "SDKWebView";
    /**
     * Host Activity: initSetting reads its debuggable flag, and closePage finishes it.
     */
    private Activity mActivity;

    private SDKWebChromeClient webChromeClient;
    private SDKWebViewClient webViewClient;

    public SDKWebView(Activity activity) {
        super(activity, null);
        init(activity, null, null);
    }

    public SDKWebView(Activity activity, ProgressBar mProgressBar) {
        super(activity, null);
        init(activity, mProgressBar, null);
    }

    public SDKWebView(Activity activity, Dialog progressDialog) {
        super(activity, null);
        init(activity, null, progressDialog);
    }

    /**
     * Each constructor passes at most one of the two progress widgets, so a view gets a
     * ProgressBar, a progress Dialog or neither, and the clients are built with their
     * single-argument constructors when the widget is null.
     */
    private void init(Activity activity, ProgressBar mProgressBar, Dialog progressDialog) {

        mActivity = activity;

        // initSetting reads mActivity, so the field must be assigned first.
        initSetting();

        setHorizontalScrollBarEnabled(false); // 水平
        setVerticalScrollBarEnabled(false); // 竖直

        setVerticalScrollbarOverlay(true);

        if (mProgressBar != null) {
            webChromeClient = new SDKWebChromeClient(activity, mProgressBar);
        } else {
            webChromeClient = new SDKWebChromeClient(activity);
        }
        setWebChromeClient(webChromeClient);


        if (progressDialog != null) {
            webViewClient = new SDKWebViewClient(activity, progressDialog);
        } else {
            webViewClient = new SDKWebViewClient(activity);
        }
        setWebViewClient(webViewClient);

        // 移除低版本系统内置的隐藏接口，降低安全风险
        removeJavascriptInterfaces(this);
    }

    /**
     * Webview基础配置
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initSetting() {

        WebSettings webSettings = getSettings();

        // Remote debugging is turned on only for debuggable builds on API 19+, where this static
        // switch exists; it applies to every WebView in the process.
        if (Build.VERSION.SDK_INT >= 19
                && (mActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);//chrome://inspect进行调试
        }

        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);//允许https和http共存（http脚本等主动内容除外）
        }

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setDefaultTextEncodingName("UTF-8");

        // With window.open allowed below, new-window requests go to the chrome client's
        // onCreateWindow instead of loading in this view.
        webSettings.setSupportMultipleWindows(true);

        webSettings.setJavaScriptEnabled(true);
        // 允许JavaScript执行window.open()
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);

        // 支持缩放
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // Wide viewport together with overview mode makes pages honour their viewport meta tag and
        // open zoomed out to the screen width.
        webSettings.setUseWideViewPort(true);
        // Hiding the on-screen zoom buttons leaves pinch zoom from setBuiltInZoomControls working.
        if (Build.VERSION.SDK_INT > 11) {
            webSettings.setDisplayZoomControls(false);
        }
        webSettings.setLoadWithOverviewMode(true);

        //不禁止file url的访问权限，可以让file协议加载js文件
        webSettings.setAllowFileAccess(true);

        webSettings.setLoadsImagesAutomatically(true);
    }

    /**
     * The URL becomes the view's tag so callers can read back the last request; a URL that
     * StringUtils.isNotEmpty rejects is only logged, and nothing loads.
     */
    public void load(final String url) {
        if (StringUtils.isNotEmpty(url)) {
            setTag(url);
            loadUrl(url);
        } else {
            LogHelper.w(TAG, "loadUrl the url is empty!");
        }
    }

    public void load(final String url, final HashMap<String, String> additionalHttpHeaders) {
        if (StringUtils.isNotEmpty(url)) {
            setTag(url);
            loadUrl(url, additionalHttpHeaders);
        } else {
            LogHelper.w(TAG, "loadUrl the url is empty!");
        }
    }

    /**
     * Here the whole HTML string becomes the tag. A null base URL loads it under about:blank, so
     * relative links in the markup do not resolve against any site.
     */
    public void loadData(final String htmlData) {
        if (StringUtils.isNotEmpty(htmlData)) {
            setTag(htmlData);
            loadDataWithBaseURL(null, htmlData, "text/html", "UTF-8", null);
        } else {
            LogHelper.w(TAG, "loadData the data is empty!");
        }
    }

    /**
     * Teardown order: the chrome client is released, the page is blanked, history is cleared, and
     * the view is detached before the clients are unhooked and destroy runs. The view is expected
     * to still sit in a ViewGroup here, because getParent is cast and used directly.
     */
    public void onDestroy() {

        if (webChromeClient != null) {
            webChromeClient.onDestory();
        }

        //WebView加载空白页
        loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        //清空访问历史
        clearHistory();
        // 这块是内存泄露关键
        removeAllViews();
        ((ViewGroup) getParent()).removeView(this);
        stopLoading();
        setWebChromeClient(null);
        setWebViewClient(null);
        destroy();
    }

    /**
     * 将Activity result转交给WebChromeClient处理
     *
     * @param activity
     * @param requestCode
     * @param resultCode
     * @param intent
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode,
                                 Intent intent) {
        // Results go only to the chrome client; the page client receives none.
        if (webChromeClient != null) {
            webChromeClient.onActivityResult(activity, requestCode, resultCode, intent);
        }
    }

    /**
     * 安全控制，在低版本系统上移除内置的JavaScript接口，防止JAVASCRIPT注入
     *
     * @param webview
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static final void removeJavascriptInterfaces(WebView webview) {
        try {
            // removeJavascriptInterface exists from API 11, and from API 17 only
            // @JavascriptInterface methods are exposed to scripts, so the three names are removed
            // only on API 11 to 16.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                    && Build.VERSION.SDK_INT < 17) {
                webview.removeJavascriptInterface("searchBoxJavaBridge_");
                webview.removeJavascriptInterface("accessibility");
                webview.removeJavascriptInterface("accessibilityTraversal");
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    /**
     * 客户端调用js方法模板
     *
     * @param methodName
     * @param params
     */
    public void invokeJSMethod(String methodName, String params) {
        LogHelper.i(TAG, "invokeJSMethod methodName = " + methodName + " params =" + params);
        if (StringUtils.isEmpty(methodName)) {
            return;
        }
        // params is inserted verbatim, so it must already be valid JavaScript: methodName onLogin
        // with params 'ok',1 gives javascript:onLogin('ok',1), and null params give
        // javascript:onLogin().
        String url = "javascript:" + methodName + "(" + (params == null ? "" : params) + ")";
        LogHelper.i(TAG, "invokeJSMethod url = " + url);
        // evaluateJavascript receives the string with its javascript: prefix, which JavaScript
        // parses as a statement label, so the call still runs; the callback only logs the returned
        // value.
        if (Build.VERSION.SDK_INT >= 19) {//>=4.4采用evaluateJavascript调用JS方法
            evaluateJavascript(url, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    LogHelper.i(TAG, "invokeJSMethod onReceiveValue value = " + value);
                }
            });
        } else {
            loadUrl(url); // 原始方式
        }

    }

    /**
     * 返回上一个页面
     */
    public void goBackPage() {
        if (canGoBack()) {
            goBack();
        }
    }

    /**
     * 前进到下一个页面
     */
    public void goForwardPage() {
        if (canGoForward()) {
            goForward();
        }
    }

    /**
     * 关闭当前WebView所在的Activity
     */
    public void closePage() {
        if (mActivity != null)
            mActivity.finish();
    }

    /**
     * 重新加载当前页面
     */
    public void reloadPage() {
        reload();
    }


    /**
     * 监听Webview滚动事件
     */
    private GestureDetector mGestureDetector;

    /**
     * Passing null keeps any detector that was set earlier.
     */
    public void setWebviewScroolCallback(WebviewScroolCallback webviewScroolCallback) {
        if (webviewScroolCallback != null) {
            mGestureDetector = new GestureDetector(new CustomGestureDetector(webviewScroolCallback));
        }
    }

    public interface WebviewScroolCallback {
        void onScrollDown();

        void onScrollUp();
    }

    private class CustomGestureDetector extends GestureDetector.SimpleOnGestureListener {
        private WebviewScroolCallback mCallback;

        public CustomGestureDetector(WebviewScroolCallback callback) {
            mCallback = callback;
        }

        /**
         * Multi-touch flings are ignored. For example, a start y of 500 and an end y of 300 give a
         * difference of 200, so onScrollDown fires; a difference below -20 fires onScrollUp, and
         * one from -20 to 20 fires neither. Returning false leaves the fling unconsumed.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Check movement along the Y-axis
            if (e1 == null || e2 == null) return false;
            if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1) return false;
            try {
                if (e1.getY() - e2.getY() > 20) {
                    //向上滑动
                    if (mCallback != null) {
                        mCallback.onScrollDown();
                    }
                } else if (e1.getY() - e2.getY() < -20) {
                    //向下滑动
                    if (mCallback != null) {
                        mCallback.onScrollUp();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Because of the short-circuit, super.onTouchEvent runs only when the detector returns
        // false for the event. Returning false from onFling keeps flings passing through to the
        // WebView's own scrolling.
        return mGestureDetector != null ? mGestureDetector.onTouchEvent(ev) || super.onTouchEvent(ev) : super.onTouchEvent(ev);
    }
}
