/*
 * Page client that shows an optional progress Dialog when a page starts and dismisses it when the
 * page finishes. It also logs load errors and refuses pages whose SSL certificate fails, so those
 * pages never load.
 */
package com.lanrato.riversdk.core.webveiew;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;

public class SDKWebViewClient extends WebViewClient {

    public static final String TAG = "SDKWebViewClient";

    private Activity mActivity;
    private Dialog mProgressDialog;

    public SDKWebViewClient(Activity activity) {
        this(activity, null);
    }

    public SDKWebViewClient(Activity activity, Dialog progressDialog) {
        mActivity = activity;
        mProgressDialog = progressDialog;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        LogHelper.i(TAG, "SDKWebViewClient onPageStarted: " + url);
        // onPageStarted can fire for redirects as well, so show may be called more than once
        // before the single dismiss in onPageFinished.
        showProgressDialog();
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        LogHelper.e(TAG, "SDKWebViewClient onReceivedSslError error=" + (error == null ? "" : error.toString()));
        // super is not called, since the default handling would cancel as well; the load stops
        // without showing the page.
        if (view != null && handler != null) { // Nullable warning
            // 证书校验失败时不继续加载
            handler.cancel();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        LogHelper.e(TAG, "SDKWebViewClient onReceivedError url: " + failingUrl
                + " errorCode:" + errorCode + " description:" + description);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        LogHelper.i(TAG, "SDKWebViewClient onPageFinished: " + url);
        dismissDialog();
    }

    private void showProgressDialog() {
        // The dialog is shown or dismissed only while ActivityUtils.isActivityValid accepts the host
        // Activity.
        if (mProgressDialog != null && ActivityUtils.isActivityValid(mActivity)) {
            mProgressDialog.show();
        }
    }

    private void dismissDialog() {
        if (mProgressDialog != null && ActivityUtils.isActivityValid(mActivity)) {
            mProgressDialog.dismiss();
        }
    }

}
