/*
 * Shares a text-and-image post to a social app through the River SDK and reports each outcome with
 * ShareWrapper.onShareResult. share() runs on the main thread, reads the "data" object, fills the
 * empty link, caption and picture fields with defaults, and builds the share text. A worker thread
 * downloads the picture with Glide, copies it to a new file beside the cached download and posts a
 * message to mHandler. The handler either shares the copied file or reports failure code 1.
 * mActivity, mAdapter and the text fields are static, so they hold the values from the most recent
 * constructor call and the most recent share call.
 */
package com.peltetra.framework;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.share.SocialType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

public class ShareRiver37Japan implements InterfaceShare {
    private static final String LOG_TAG = ShareRiver37Japan.class.getSimpleName();
    /**
     * Shared by every instance, and overwritten by each constructor call, so toasts and SDK calls
     * use the most recently constructed instance's activity.
     */
    private static Activity mActivity;
    private static InterfaceShare mAdapter;
    private static boolean mDebug = false;
    private static String title, description, imageurl, caption, link, picture,name;
    private String imageFilePath;
    /**
     * The what codes that the download thread sends to mHandler.
     */
    private static final int MSG_DOWN_FAIl = 1;
    private static final int MSG_DOWN_SUCCESS= 2;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object, and
     * handleMessage runs on that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DOWN_FAIl:
                    LogD("ShareRiver37Japan:MSG_DOWN_FAIl");
                    // Download or copy failure reaches here from any of the three catch blocks in
                    // share(), and is reported as code 1 with an empty message.
                    Toast.makeText(mActivity, "获取图片地址失败", Toast.LENGTH_LONG).show();
                    ShareWrapper.onShareResult(mAdapter, 1, "");

                    break;
                case MSG_DOWN_SUCCESS:
                    // The message carries this share's text and copied file path, so a later
                    // share() call cannot change them.
                    String[] shared = (String[]) msg.obj;
                    LogD("ShareRiver37Japan:MSG_DOWN_SUCCESS:" + shared[1]);
                    shareImage(SocialType.TWITTER_TYPE,shared[0],shared[1]);

                    break;
            }
        };
    };
    /**
     * pContext must be an Activity, or the cast throws ClassCastException.
     */
    public ShareRiver37Japan(Context pContext) {
        ShareRiver37Japan.mActivity = (Activity) pContext;
        mAdapter = this;
        configDeveloperInfo(Wrapper.getDeveloperInfo());


    }
    /**
     * pDeveloperInfo must not be null, because toString() is called on it for the log line before
     * anything else.
     */
    private void configDeveloperInfo(Hashtable<String, String> pDeveloperInfo) {
        LogD("configDeveloperInfo(" + pDeveloperInfo.toString() + ")invoked!");
        PluginWrapper.runOnMainThread(new Runnable() {

            @Override
            public void run() {

                ILoginCallback loginCallback = new ILoginCallback() {
                    @Override
                    public void onFailed(int code, String msg) {
                        ShareRiver37Japan.actionResult(1, msg);
                    }

                    @Override
                    public void onSuccessed(int code, String msg) {
                        ShareRiver37Japan.actionResult(0, msg);
                    }
                };
            }
        });
    }
    /**
     * Logs the result and then passes the code and message straight through to ShareWrapper. The
     * callback above maps failure to 0 and success to 1 as shown.
     */
    private static void actionResult(int code, String msg){
        Log.d(LOG_TAG, "actionResult code=" + code + " msg=" + msg);
        ShareWrapper.onShareResult(mAdapter, code, msg);
    }
    /**
     * The plugin id, plugin version and SDK version getters all delegate to the
     * River37JapanWrapper singleton.
     */
    @Override
    public String getPluginId() {
        return River37JapanWrapper.getInstance().getPluginId();
    }

    @Override
    public String getPluginVersion() {
        return River37JapanWrapper.getInstance().getPluginVersion();
    }

    @Override
    public String getSDKVersion() {
        return River37JapanWrapper.getInstance().getSDKVersion();
    }

    @Override
    public void setDebugMode(boolean pDebugMode) {
        mDebug = pDebugMode;
    }

    /**
     * Copies source to dest in 1024-byte chunks. The loop ends when read returns 0 or -1. An
     * existing dest is truncated, and both streams are closed in finally even when a read or write
     * throws.
     */
    private static void copyFileUsingFileStreams(File source, File dest)
            throws IOException {
        InputStream input = null;
        OutputStream output = null;
        try {
            input = new FileInputStream(source);
            output = new FileOutputStream(dest);
            byte[] buf = new byte[1024];
            int bytesRead;
            while ((bytesRead = input.read(buf)) > 0) {
                output.write(buf, 0, bytesRead);
            }
        } finally {
            if (input != null) input.close();
            if (output != null) output.close();
        }
    }

    /**
     * Returns at once. The share result arrives later through ShareWrapper.onShareResult, from the
     * outer catch, the handler, or the SDK callback.
     */
    @Override
    public void share(final Hashtable<String, String> info) {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d("share-paramHashtable-->", info.toString());
                    // If parsing fails, or "data" is absent so that dataObj is null, the outer
                    // catch reports code 1 and no download starts.
                    JSONObject jsonObject = new JSONObject(info.toString());
                    JSONObject dataObj = jsonObject.optJSONObject("data");
                    link = dataObj.optString("link");
                    if (link == null || link.length()==0) {
                        link = "https://go.onelink.me/ZHB6/gameshar";
                    }
                    caption = dataObj.optString("caption");
                    if (caption == null || caption.length() == 0) {
                        caption = "100万ダウンロード突破！人気RPGゲーム『日替わり内室』貴方だけの皇帝ライフを始めよう";
                    }
                    picture = dataObj.optString("picture");
                    if (picture == null || picture.length() == 0) {
                        picture = "https://cdn.share-demo.example/image/sharelogo.jpg";
                    }

                    // optString yields an empty string for a missing key, so the text still reads
                    // caption then link. For example, caption "A", description "B" and link "C"
                    // give "ABC".
                    description = dataObj.optString("description");
                    description = caption + description + link;
                    // These are copied into final locals because the static fields can be
                    // overwritten by a later share() call before the worker thread reads them.
                    final String pictureUrl = picture, text = description;
                    // Download the picture off the main thread, copy it to a new file, then share it
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // downloadOnly at original size fetches the raw file into Glide's disk
                            // cache, and target.get() blocks this worker thread until the file is
                            // ready or the load fails.
                            FutureTarget<File> target = Glide.with(mActivity)
                                    .load(pictureUrl)
                                    .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);

                            try {
                                File cacheFile = target.get();
                                Log.d(LOG_TAG, "run: " + cacheFile.getAbsolutePath());
                                // Naming the copy after the current milliseconds followed by
                                // shareImage.jpg gives each share its own file in the cache file's
                                // directory, so the copy does not overwrite the cached original.
                                imageFilePath = cacheFile.getParent() + File.separator + System.currentTimeMillis()+"shareImage.jpg";
                                File toFile = new File(imageFilePath);
                                copyFileUsingFileStreams(cacheFile, toFile);
                                imageFilePath= toFile.getPath();
                                LogD(imageFilePath);
                                Message msg = new Message();
                                msg.what = MSG_DOWN_SUCCESS;
                                msg.obj = new String[]{text, toFile.getPath()};
                                mHandler.sendMessage(msg);

                            } catch (ExecutionException e) {
                                e.printStackTrace();
                                mHandler.sendEmptyMessage(MSG_DOWN_FAIl);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                mHandler.sendEmptyMessage(MSG_DOWN_FAIl);
                            }
                            catch(Exception e){
                                e.printStackTrace();
                                mHandler.sendEmptyMessage(MSG_DOWN_FAIl);
                            }

                        }
                    }).start();

                } catch (Exception e) {
                    e.printStackTrace();
                    ShareWrapper.onShareResult(mAdapter, 1, "");
                }
            }
        });
    }

    /**
     * Passes an empty string as the fourth SDK argument. A resultCode of 1 from the SDK is
     * reported as 23. Any other code is reported as 1, and the SDK's msg is shown as a toast.
     */
    private void shareImage(SocialType type,String content,String filepath)
    {
        River37JapanWrapper.getInstance().riverSDKApi.sqSDKShareToSocialAPP(mActivity, type, content, "", filepath, new SDKCallback() {
            @Override
            public void onResult(int resultCode, Map<String, String> info) {
                String msg = info.get("msg");
                Log.e(LOG_TAG, "sqSDKShareToSocialAPP onResult statusCode=" + resultCode + " msg=" + msg);
                if (1 == resultCode) {
                    ShareWrapper.onShareResult(mAdapter, 23, "");
                } else  {
                    ShareWrapper.onShareResult(mAdapter, 1, "");
                    Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();

                }
            }
        });
    }

    /**
     * Logs at debug level whatever mDebug is set to. An exception thrown by logging is routed to
     * LogE.
     */
    private void LogD(String msg) {

            try {
                Log.d(LOG_TAG, msg);
            } catch (Exception e) {
                LogE("LogD error", e);
            }

    }

    /**
     * A null exception logs only the message. Otherwise the stack trace is attached.
     */
    private void LogE(String msg, Exception e) {
        if (e == null) {
            Log.e(LOG_TAG, msg);
        } else {
            Log.e(LOG_TAG, msg, e);
        }

    }

}
