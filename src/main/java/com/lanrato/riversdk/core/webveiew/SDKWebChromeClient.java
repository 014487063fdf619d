/*
 * Holds at most one pending file-chooser callback from onShowFileChooser until the host forwards
 * the picker's result with the same request code. onDestory answers any callback still waiting and
 * drops the progress bar reference.
 */
package com.lanrato.riversdk.core.webveiew;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * WebChromeClient of SDKWebView: shows the load progress on the given ProgressBar and hands a
 * page's file chooser to the system picker, whose result comes back through onActivityResult.
 */
public class SDKWebChromeClient extends WebChromeClient {

    /**
     * The request code that onActivityResult matches against; results with any other code are
     * ignored here.
     */
    public static final int FILE_CHOOSER_REQUEST_CODE = 0x5101;

    private Activity mActivity;
    private ProgressBar mProgressBar;
    private ValueCallback<Uri[]> mFilePathCallback;

    public SDKWebChromeClient(Activity activity) {
        this(activity, null);
    }

    public SDKWebChromeClient(Activity activity, ProgressBar progressBar) {
        mActivity = activity;
        mProgressBar = progressBar;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (mProgressBar != null) {
            mProgressBar.setProgress(newProgress);
            // Example: at 40 the bar shows 40 of its max and stays visible; at 100 it is hidden
            // until a later load reports less.
            mProgressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // A chooser that is still pending is answered with null first, because WebView expects
        // each callback to be answered exactly once.
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
        }
        mFilePathCallback = filePathCallback;
        try {
            mActivity.startActivityForResult(fileChooserParams.createIntent(), FILE_CHOOSER_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            // No app can handle the picker intent, so the callback is dropped and false tells
            // WebView the request was not handled.
            mFilePathCallback = null;
            return false;
        }
        return true;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILE_CHOOSER_REQUEST_CODE && mFilePathCallback != null) {
            // parseResult gives null for a cancelled or empty result, which tells the page that no
            // file was picked.
            mFilePathCallback.onReceiveValue(FileChooserParams.parseResult(resultCode, intent));
            mFilePathCallback = null;
        }
    }

    public void onDestory() {
        if (mFilePathCallback != null) {
            // Answering with null here keeps the page from waiting on a chooser whose result will
            // never arrive.
            mFilePathCallback.onReceiveValue(null);
            mFilePathCallback = null;
        }
        mProgressBar = null;
    }
}
