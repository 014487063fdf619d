/*
 * Opens the SDK's web pages in WebViewActivity. openWebPage turns a WebType into a URL by asking
 * JPWebParamsWrapper for that page's direct-login parameters. It splits off the "url" entry as the
 * base address and appends the rest as a query. It then starts WebViewActivity with that URL and
 * the class names of the JS bridge, presenter and toolbar passed as extras.
 */
package com.lanrato.riversdk.jp37.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;

import java.util.Map;

public class JPWebViewLauncher extends WebViewUtil {
    public static final String TAG = JPWebViewLauncher.class.getSimpleName();

    /**
     * 打开指定类型的web界面
     *
     * @param activity
     */
    public static void openWebPage(Activity activity, WebType webType, Bundle bundle) {
        // An unsupported WebType yields "", which launchWebViewActivity logs and then returns
        // without starting an activity.
        String finalUrl = buildWebPageUrl(activity, webType, bundle);
        launchWebViewActivity(activity, finalUrl);
    }

    /**
     * 启动WebViewActivity <br>
     * <p>
     * 
     * @param activity 启动WebViewActivity的activity
     * @param url 要打开的web界面的地址<br>
     */
    public static void launchWebViewActivity(Activity activity, String url) {
        // 如果url为空，则记录日志，然后退出处理
        if (StringUtils.isEmpty(url)) {
            LogHelper.i(TAG, "openWebView the url is empty!");
            return;
        }
        Intent intent = new Intent(activity, WebViewActivity.class);
        // 放入JS方法暴露的对象至Intent
        intent.putExtra("JS_METHOD_CLASS_PATH", "com.lanrato.riversdk.jp37.model.JPJSMethod");
        intent.putExtra("INJECT_OBJECT_NAME", "sdkCtrl");
        // 放入presenter类及扩展视图类的类路径
        intent.putExtra("ACTIVITY_PRESENTER_CLASS_PATH", "com.lanrato.riversdk.jp37.presenter.WebViewActivityPresenter");
        intent.putExtra("EXTEND_VIEW_PATH", "com.lanrato.riversdk.jp37.webview.JPWebviewToolBar");
        // 要加载的url
        intent.putExtra("URL", url);

        activity.startActivity(intent);
    }

    /**
     * 构建指定页面的参数
     * 
     * @param webType
     * @param externalParams
     * @return
     */
    public static Map<String, Object> buildWebPageParams(Activity activity, WebType webType, Bundle externalParams) {
        Map<String, Object> paramsMap = null;
        // Only FAQ, RECHARGE, ACCOUNT and USERCENTER_BIND produce a map; any other WebType leaves
        // paramsMap null.
        switch (webType) {
            case FAQ:
                // 进入客服webview
                paramsMap = JPWebParamsWrapper.getFaqParams(activity);
                break;
            case RECHARGE:
                // 进入充值中心webview
                paramsMap = JPWebParamsWrapper.getRechargeParams(activity);
                break;
            case ACCOUNT:
                // 进入用户账号中心
                paramsMap = JPWebParamsWrapper.getAccountParams(activity);
                break;
            case USERCENTER_BIND:
                // 跳转用户账号中心的绑定界面
                paramsMap = JPWebParamsWrapper.getBindParams(activity);
                break;
            default:
                break;
        }
        return paramsMap;
    }

    /**
     * 根据参数封装得到链接到各个功能界面的url（包含加密的参数在内）
     * 
     * @param activity
     * @param webType
     * @param externalParams
     * @return
     */
    public static String buildWebPageUrl(Activity activity, WebType webType, Bundle externalParams) {
        Map<String, Object> paramsMap = buildWebPageParams(activity, webType, externalParams);
        // A null or empty map returns "", and launchWebViewActivity then returns without starting
        // an activity.
        if (paramsMap == null || paramsMap.isEmpty()) {
            return "";
        }
        // 移除url字段的值 ,这个值应该单独存在，不应该当作参数放入到参数Map里拼接在url之后
        String baseUrl = paramsMap.remove("url").toString();

        return WebViewUtil.buildUrl(baseUrl, paramsMap);
    }

}
