/*
 * Hosts a billing page that is created by reflection and then forwards its own lifecycle to that
 * page. onCreate calls init, which reads the class name from the launching intent's
 * "IVIEW_CLASS_PATH" extra and builds an IView from it. The IView gets this activity and a copy of
 * all intent extras, and becomes the content view. Every later callback (start, pause, stop,
 * resume, restart, activity result, destroy, back) is passed to the IView after the activity's own
 * handling, and each one is skipped while iView is null.
 */
package com.lanrato.riversdk.core.purchase.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.activity.BaseActivity;
import com.lanrato.riversdk.common.utils.ReflectUtil;
import com.lanrato.riversdk.core.util.WebViewScrollBinder;
import com.lanrato.riversdk.core.view.IView;

/**
 * Google计费核心页面
 * @description 通过反射加载实际显示的计费页面(IView)，并转发生命周期
 *
 */

public class GooglePlayV3Activity extends BaseActivity {

    public static final String TAG = "GooglePlayV3Activity";

    private IView iView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogHelper.d(TAG, "onCreate savedInstanceState="+savedInstanceState);
        // Window features must be requested before any content is set, so this runs ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // When the class path is empty, init calls finish and leaves iView null, so the early
        // return below stops before any content is set.
        this.init();
        // 没有可加载的页面时已结束当前Activity
        if (null == iView) {
            return;
        }
        this.setContentView(iView);
        // The binder is attached only after the IView has been installed as the window's content.
        WebViewScrollBinder.bind(getWindow());

        // The page's own onCreate runs last, once it is already attached as content.
        iView.onCreate(this);
    }

    private void init() {
        LogHelper.d(TAG, "init");
        Intent intent = getIntent();
        String iviewClassPath = intent.getStringExtra("IVIEW_CLASS_PATH");
        if (StringUtils.isNotEmpty(iviewClassPath)) {
            Bundle params = new Bundle();
            // Copies every intent extra, including the class path itself, into a new Bundle that
            // is handed to the page.
            params.putAll(intent.getExtras());
            //三个参数依次是：  类名(这个参数必须传)  参数类型  参数值
            iView = (IView) ReflectUtil.newInstance(iviewClassPath,new Class[]{Activity.class,Bundle.class},new Object[]{this,params});
        } else {
            LogHelper.w(TAG, "the class path is empty!");
            finish();
        }
    }

    @Override
    protected void onStart() {
        LogHelper.d(TAG, "onStart");
        // The framework callback runs first and the page is notified afterwards; the other
        // forwarders below keep the same order.
        super.onStart();
        if (null != iView) {
            iView.onStart(this);
        }
    }

    @Override
    protected void onPause() {
        LogHelper.d(TAG, "onPause");
        super.onPause();
        if (null != iView) {
            iView.onPause(this);
        }
    }

    @Override
    protected void onStop() {
        LogHelper.d(TAG, "onStop");
        super.onStop();
        if (null != iView) {
            iView.onStop(this);
        }
    }

    @Override
    protected void onResume() {
        LogHelper.d(TAG, "onResume");
        super.onResume();
        if (null != iView) {
            iView.onResume(this);
        }
    }

    @Override
    protected void onRestart() {
        LogHelper.d(TAG, "onRestart");
        super.onRestart();
        if (null != iView) {
            iView.onRestart(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogHelper.d(TAG, "onActivityResult requestCode="+requestCode + " resultCode="+resultCode+" data="+data);
        super.onActivityResult(requestCode, resultCode, data);
        if (null != iView) {
            iView.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        LogHelper.d(TAG, "onDestroy");
        super.onDestroy();
        if (null != iView) {
            iView.onDestroy(this);
        }
    }

    @Override
    public void onBackPressed() {
        // super is never called, so the back key does not close the activity by itself; closing is
        // left to the page, and with no page the key does nothing.
        LogHelper.d(TAG, "onBackPressed");
        if (null != iView) {
            iView.onBackPressed();
        }
    }

}
