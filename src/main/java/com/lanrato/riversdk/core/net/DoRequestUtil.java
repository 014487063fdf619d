/*
 * Sends HTTP work through OkHttpProxy: async GET and POST, a blocking GET, file upload and file
 * download. Text response bodies are parsed into JSONObject and passed to a NetCallback. When
 * isShowProgress is set, each request posts SHOW_PROGRESS before it starts and DISMISS_PROGRESS
 * when it ends, through one static Handler. That Handler shows or dismisses a single static dialog
 * on the last Activity given, so all requests share one dialog. The public methods are
 * synchronized on the one instance, but the lock covers only setting up the async calls; their
 * callbacks run later, outside it.
 */
package com.lanrato.riversdk.core.net;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.view.SDKProgressDialog;
import com.lanrato.riversdk.net.okhttp.plus.OkHttpProxy;
import com.lanrato.riversdk.net.okhttp.plus.callback.OkCallback;
import com.lanrato.riversdk.net.okhttp.plus.listener.DownloadListener;
import com.lanrato.riversdk.net.okhttp.plus.listener.UploadListener;
import com.lanrato.riversdk.net.okhttp.plus.model.Progress;
import com.lanrato.riversdk.net.okhttp.plus.parser.OkTextParser;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * 请求工具类
 */
public class DoRequestUtil {

    public static final String TAG = "DoRequestUtil";

    private volatile static DoRequestUtil instance;

    // 显示请求中 progress
    public static final int SHOW_PROGRESS = 10000;
    // 取消请求中 progress
    public static final int DISMISS_PROGRESS = 10001;

    /**
     * Overwritten by every show or dismiss message that carries an Activity, so it is always the
     * most recent one passed in, whichever request sent it.
     */
    private static Activity mActivity;
    /**
     * Holds only the most recent dialog; each SHOW_PROGRESS dismisses and replaces it and each
     * DISMISS_PROGRESS acts on whichever is held.
     */
    private static SDKProgressDialog mProgressDialog;


    private DoRequestUtil() {}


    /**
     * Double-checked creation on the class lock; the volatile field makes the built instance
     * visible to threads that skip the lock.
     */
    public static DoRequestUtil getInstance() {
        if (instance == null) {
            synchronized (DoRequestUtil.class) {
                if (instance == null) {
                    instance = new DoRequestUtil();
                }
            }
        }

        return instance;
    }


    /**
     * The no-argument Handler binds to the Looper of the thread that first initializes this class,
     * so every show and dismiss runs on that thread, in the order the messages were sent.
     */
    private static Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_PROGRESS:
                    showProgress();
                    break;

                case DISMISS_PROGRESS:
                    dismissProgress();
                    break;

                default:
                    break;
            }
        }
    };


    private static void showProgress() {
        // Checked again here because the Activity may have finished between posting the message
        // and handling it. The old dialog is dismissed first, so overlapping requests show one
        // dialog. For example, with requests A and B both showing progress, B replaces A's dialog,
        // and when A finishes its dismiss hides the dialog while B is still running.
        if (ActivityUtils.isActivityValid(mActivity)) {
            ActivityUtils.safeDismiss(mProgressDialog);
            mProgressDialog = new SDKProgressDialog(mActivity);
            mProgressDialog.showDialog();
        }
    }

    private static void dismissProgress() {
        if (ActivityUtils.isActivityValid(mActivity)) {
            ActivityUtils.safeDismiss(mProgressDialog);
        }
    }


    /**
     * get 请求
     *
     * @param context
     * @param url
     * @param params Map<String, String> 请求参数
     * @param callback NetCallback<JSONObject>
     */
    public synchronized void doGetRequest(final Context context,
            final String url,
            Map<String, String> params,
            final NetCallback<JSONObject> callback) {

        // Same as the overload with isShowProgress false, so no dialog is shown.
        doGetRequest(context, url, params, false, callback);
    }

    public synchronized void doGetRequest(final Context context,
            final String url,
            Map<String, String> params,
            final boolean isShowProgress,
            final NetCallback<JSONObject> callback) {

        LogHelper.i(TAG, "doGetRequest url = " + url);
        // An empty url is only logged: no request is sent, no dialog is shown and the callback is
        // never called.
        if (StringUtils.isEmpty(url)) {
            LogHelper.i(TAG, "doGetRequest the url is empty");
            return;
        }

        if (isShowProgress) {
            sendShowProgressMessage(context);
        }

        // The parser turns the body into a String before onSuccess runs.
        OkCallback<String> okCallback = new OkCallback<String>(new OkTextParser()) {
            @Override
            public void onSuccess(int code, String result) {
                if (isShowProgress) {
                    sendDismissProgressMessage(context);
                }

                LogHelper.i(TAG, "doGetRequest[url=" + url + "] onSuccess code=" + code + " result = "
                        + (result == null ? "null" : result));
                // A null or empty body calls neither callbackSuccess nor callbackError, so the
                // caller gets no reply. A body that is not a JSON object becomes callbackError
                // with the parse exception's message.
                if (StringUtils.isNotEmpty(result) && callback != null) {
                    try {
                        callback.callbackSuccess(new JSONObject(result));
                    } catch (Exception e) {
                        LogHelper.e(TAG, "doGetRequest onSuccess parse error = " + e);
                        callback.callbackError(e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Throwable e) {
                if (isShowProgress) {
                    sendDismissProgressMessage(context);
                }

                LogHelper.w(TAG, "doGetRequest[url=" + url + "] onFailure :", e);
                // Failures go through requestFailureCallback, so a timeout shows the localized
                // text instead of the exception message.
                requestFailureCallback(context, e, callback);
            }
        };

        // Sent asynchronously; this method returns before okCallback runs.
        new OkHttpProxy().get()
                .url(url)
                .tag(url)
                .setParams(params)
                .enqueue(okCallback);
    }

    /**
     * get 同步请求
     *
     * @param url
     * @param params Map<String, String> 请求参数
     * @return Response回调
     */
    public synchronized Response doGetRequestSync(final String url, Map<String, String> params) {
        // Blocks the calling thread, and holds this instance's lock while it waits, so the other
        // synchronized methods wait until it returns. Android does not allow network calls like
        // this on the main thread.
        LogHelper.i(TAG, "doGetRequestSync url = " + url);
        if (StringUtils.isEmpty(url)) {
            LogHelper.i(TAG, "doGetRequestSync the url is empty");
            return null;
        }

        Response response = null;
        try {
            // An IOException is printed and turned into a null return, the same result as an empty
            // url.
            response = new OkHttpProxy().get()
                    .url(url)
                    .tag(url)
                    .setParams(params)
                    .execute();

        } catch (IOException e) {
            e.printStackTrace();
        }

        // The caller owns the OkHttp Response and must close it after reading the body.
        return response;
    }


    /**
     * post 请求
     *
     * @param context
     * @param url
     * @param params Map<String, String> 请求参数
     * @param callback NetCallback<JSONObject>
     */
    public synchronized void doPostRequest(final Context context,
            final String url,
            Map<String, String> params,
            final NetCallback<JSONObject> callback) {
        // Same as the overload with isShowProgress false.
        doPostRequest(context, url, params, false, callback);
    }

    /**
     * Matches doGetRequest step for step except that it uses post(): an empty url is dropped, an
     * empty body gives no callback, and a timeout is mapped to the localized text.
     */
    public synchronized void doPostRequest(final Context context,
            final String url,
            Map<String, String> params,
            final boolean isShowProgress,
            final NetCallback<JSONObject> callback) {

        LogHelper.i(TAG, "doPostRequest url = " + url);
        if (StringUtils.isEmpty(url)) {
            LogHelper.i(TAG, "doPostRequest the url is empty");
            return;
        }

        if (isShowProgress) {
            sendShowProgressMessage(context);
        }

        OkCallback<String> okCallback = new OkCallback<String>(new OkTextParser()) {
            @Override
            public void onSuccess(int code, String result) {
                if (isShowProgress) {
                    sendDismissProgressMessage(context);
                }

                LogHelper.i(TAG, "doPostRequest[url=" + url + "] onSuccess code=" + code + " result = "
                        + (result == null ? "null" : result));
                if (StringUtils.isNotEmpty(result) && callback != null) {
                    try {
                        callback.callbackSuccess(new JSONObject(result));
                    } catch (Exception e) {
                        LogHelper.e(TAG, "doPostRequest onSuccess parse error = " + e);
                        callback.callbackError(e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Throwable e) {
                if (isShowProgress) {
                    sendDismissProgressMessage(context);
                }

                LogHelper.w(TAG, "doPostRequest[url=" + url + "] onFailure :", e);
                requestFailureCallback(context, e, callback);
            }
        };

        new OkHttpProxy().post()
                .url(url)
                .tag(url)
                .setParams(params)
                .enqueue(okCallback);
    }

    /**
     * 上传文件
     *
     * @param context
     * @param url 上传的 url
     * @param fileParamsKey 文件的 key
     * @param filePath 要上传的文件路径
     * @param params Map<String, String> 请求参数
     * @param isShowProgress 是否弹出 progress
     * @param callback NetCallback<JSONObject>
     */
    public synchronized void uploadFile(final Context context,
            final String url, final String fileParamsKey, final String filePath, Map<String, String> params,
            final boolean isShowProgress, final NetCallback<JSONObject> callback) {

        LogHelper.i(TAG, "uploadFile url = " + url + " fileParamsKey = " + fileParamsKey + " filePath = " + filePath);

        // Checked before any dialog is shown, so a missing file fails at once without a
        // SHOW_PROGRESS message. Unlike the other paths, callback is used here without a null
        // check.
        File file = new File(filePath);
        if (!file.exists()) {
            callback.callbackError("file is not exist!");
            return;
        }

        if (isShowProgress) {
            sendShowProgressMessage(context);
        }

        // The file is sent under the form field name fileParamsKey, next to the plain params.
        Pair<String, File> pair = new Pair<String, File>(fileParamsKey, file);
        UploadListener<String> listener = new UploadListener<String>(new OkTextParser()) {
            @Override
            public void onSuccess(int code, String result) {
                if (isShowProgress) {
                    sendDismissProgressMessage(context);
                }

                LogHelper.i(TAG, "uploadFile[url=" + url + "] onSuccess code=" + code + " result = "
                        + (result == null ? "null" : result));
                if (StringUtils.isNotEmpty(result) && callback != null) {
                    try {
                        callback.callbackSuccess(new JSONObject(result));
                    } catch (Exception e) {
                        LogHelper.e(TAG, "uploadFile onSuccess parse error = " + e);
                        callback.callbackError(e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Throwable e) {
                if (isShowProgress) {
                    sendDismissProgressMessage(context);
                }

                LogHelper.w(TAG, "uploadFile[url=" + url + "] onFailure :", e);
                // Uses the raw exception message; the timeout mapping in requestFailureCallback
                // applies only to GET and POST.
                if (callback != null) {
                    callback.callbackError(e.getMessage());
                }
            }

            @Override
            public void onUIProgress(Progress progress) {
                // Hides the dialog as soon as all bytes are sent, before the server replies;
                // onSuccess or onFailure then sends a second dismiss.
                if (null != progress && progress.getCurrentBytes() == progress.getTotalBytes() && isShowProgress) {
                    sendDismissProgressMessage(context);
                }

                // Multiplying before dividing keeps the integer percent: 512 of 2048 bytes gives
                // 512*100/2048 = 25, whereas 512/2048*100 would give 0.
                long progressValue = progress.getCurrentBytes() * 100 / progress.getTotalBytes();
                LogHelper.w(TAG, "uploadFile[url=" + url + "] onUIProgress progress:" + progressValue + "%");
            }
        };

        new OkHttpProxy().upload()
                .url(url)
                .tag(url)
                .file(pair)
                .setParams(params)
                .start(listener);
    }

    /**
     * Downloads url into the folder filePath under fileName and hands the resulting File to
     * callback.
     */
    public synchronized void downloadFile(final Context context, final String url,
            final String fileName, final String filePath, final boolean isShowProgress, final NetCallback<File> callback) {
        LogHelper.i(TAG, "downloadFile url = " + url + " fileName = " + fileName + " filePath = " + filePath);
        // filePath is treated as a directory and created with any missing parents before the
        // download starts.
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }

        if (isShowProgress) {
            sendShowProgressMessage(context);
        }

        new OkHttpProxy().download(url,
                new DownloadListener(filePath, fileName) {
                    @Override
                    public void onSuccess(File file) {
                        if (isShowProgress) {
                            sendDismissProgressMessage(context);
                        }

                        LogHelper.i(TAG, "downFile[url=" + url + "] onSuccess");
                        if (callback != null) {
                            callback.callbackSuccess(file);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        if (isShowProgress) {
                            sendDismissProgressMessage(context);
                        }

                        LogHelper.w(TAG, "downloadFile[url=" + url + "] onFailure :", e);
                        if (callback != null) {
                            callback.callbackError(e.getMessage());
                        }
                    }

                    @Override
                    public void onUIProgress(Progress progress) {
                        if (null != progress && progress.getCurrentBytes() == progress.getTotalBytes() && isShowProgress) {
                            sendDismissProgressMessage(context);
                        }
                        // The same integer percent as in upload: 300 of 1200 bytes gives 25.
                        long progressValue = progress.getCurrentBytes() * 100 / progress.getTotalBytes();
                        LogHelper.w(TAG, "downloadFile[url=" + url + "] onUIProgress progress:" + progressValue + "%");
                    }
                });
    }


    /**
     * A null callback is dropped here, so the GET and POST failure paths need no check of their
     * own.
     */
    private void requestFailureCallback(Context context, Throwable e, NetCallback<JSONObject> callback) {
        if (callback == null) {
            return;
        }

        String msg = e.getMessage();
        // Only a SocketTimeoutException with a non-null context is replaced by the
        // "r1_sdk_request_timeout" string; any other error passes on Throwable.getMessage(), which
        // can be null.
        if (context != null && e instanceof SocketTimeoutException) {
            msg = context.getString(
                    ResourceUtils.getStringId(context, "r1_sdk_request_timeout"));
        }

        callback.callbackError(msg);
    }


    private void sendShowProgressMessage(Context context) {
        // Only an Activity context can host the dialog; an Application or Service context means no
        // progress is shown and mActivity is left unchanged.
        if (context instanceof Activity) {
            mActivity = (Activity) context;

            // An Activity that is already invalid gets no message, but it has still been stored in
            // mActivity.
            if (!ActivityUtils.isActivityValid(mActivity)) {
                return;
            }

            if (mHandler != null) {
                mHandler.sendEmptyMessage(SHOW_PROGRESS);
            }
        }
    }

    private void sendDismissProgressMessage(Context context) {
        if (context instanceof Activity) {
            // Also replaces mActivity, so a dismiss from one screen makes that screen's Activity
            // the one the handler checks.
            mActivity = (Activity) context;

            if (!ActivityUtils.isActivityValid(mActivity)) {
                return;
            }

            if (mHandler != null) {
                mHandler.sendEmptyMessage(DISMISS_PROGRESS);
            }
        }
    }

}
