/*
 * Reports the app install to a server, with at most three attempts. onCreate sets the first-run
 * flag from whether an earlier report succeeded. startGMTracker then gets the advertising id on a
 * worker thread and posts a message to mHandler, whose handler calls report with the Activity
 * stored in mActivity. A server result of 1 stores ADPlugin.FIRST_RUN_FLAG as true; any other
 * result or a network error starts the next attempt.
 */
package com.lanrato.riversdk.core.ad;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanrato.riversdk.common.utils.ApplicationPrefUtils;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;

import org.json.JSONObject;

public class SDKTrackerManager {
    public static final String TAG = "SDKTrackerManager";

    public static final int REPORT_INSTALL_INFO = 10000;

    private static Activity mActivity;

    /**
     * @param activity
     * @param requestBundle 包含url和跟游戏相关的参数键值对集合
     */
    public static void onCreate(Activity activity, Bundle requestBundle) {

        mActivity = activity;
        // The flag stays false until a report succeeds, so firstRunFlag is 1 until then; the
        // report is still sent on every onCreate either way.
        boolean installReported = ApplicationPrefUtils.getBoolean(activity, ADPlugin.FIRST_RUN_FLAG, false);
        if (!installReported){

            UserInformation.getInstance().setFirstRunFlag(1);
        } else {
            UserInformation.getInstance().setFirstRunFlag(0);
        }

        startGMTracker(activity,requestBundle, 1);

    }

    //最多上报3次
    private static void startGMTracker(final Activity activity, final Bundle requestBundle,
                                       final int requestCount){

        // Attempts are numbered from 1: failures on attempts 1, 2 and 3 lead to count 4, which
        // this check drops without a callback, so at most three requests are sent.
        if (requestCount <= 3){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Fetched off the main thread and cached in SDKInformation, so later attempts
                    // skip the lookup once a non-empty id is stored.
                    String gpid = SDKInformation.getInstance().getGpid();
                    if (StringUtils.isEmpty(gpid)){
                        gpid = ActivityUtils.getGoogleAdvertisingId(activity);
                        SDKInformation.getInstance().setGpid(activity,gpid);
                    }
                    Message message = Message.obtain();
                    message.what = REPORT_INSTALL_INFO;
                    message.arg1 = requestCount;
                    message.obj = requestBundle;
                    mHandler.sendMessage(message);
                }
            }).start();

        }

    }
    private static void report(Activity activity, Bundle requestBundle, int requestCount){

        // The bundle is copied before url is removed, so the original keeps url for retries and
        // the url itself is not sent as a request parameter.
        String install_url = requestBundle.getString("url");
        Bundle params = new Bundle(requestBundle);
        params.remove("url");
        RequestEntity requestEntity = new RequestEntity(params);
        DoRequestUtil.getInstance().doPostRequest(activity,install_url,requestEntity,false, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject response) {

                int retValue = response.optInt("result");
                if (retValue  == 1){
                    ApplicationPrefUtils.setBoolean(activity,ADPlugin.FIRST_RUN_FLAG,true);
                } else {
                    startGMTracker(activity,requestBundle, requestCount + 1);
                }
            }

            @Override
            public void callbackError(String error) {
                startGMTracker(activity,requestBundle, requestCount + 1);
            }
        });

    }

    /**
     * Created without an explicit Looper, so it runs messages on the thread that initialized this
     * class; message codes other than REPORT_INSTALL_INFO are ignored.
     */
    private static Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case REPORT_INSTALL_INFO:
                    int count = msg.arg1;
                    Bundle requestBundle = (Bundle) msg.obj;
                    report(mActivity, requestBundle, count);
                    break;
            }
        }
    };
}
