/*
 * Supplies shared behaviour for RiverSDKBaseApi implementations. Lifecycle methods forward to
 * ADPlugin and keep SDKInformation up to date, while login, share, bind and report methods with
 * empty bodies do nothing unless a subclass overrides them. Protected helpers let subclasses
 * finish initialization: handleInit sets up logging from the metadata and returns basic app and
 * device data through the init callback, and initSDKLocale chooses the SDK language. The chosen
 * language is stored under the PREF_LOCALLANGUAGE preference, which sqSDKSetLocalLanguage also
 * writes and initSDKLocale reads first.
 */
package com.lanrato.riversdk.core.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ApplicationPrefUtils;
import com.lanrato.riversdk.common.utils.JsonUtil;
import com.lanrato.riversdk.common.utils.PackageUtil;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.ad.ADPlugin;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.controler.IntentRequest;
import com.lanrato.riversdk.core.login.manager.LoginManager;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.util.SDKUtil;
import com.lanrato.riversdk.functions.callback.FunctionCallback;
import com.lanrato.riversdk.functions.googleplay.billing.BillingApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class RiverSDKBaseApiImpl implements RiverSDKBaseApi {

    public static final String TAG = "RiverSDKBaseApiImpl";

    @Override
    public void sqSDKInit(Activity activity){
        // Passes a null callback to the two-argument overload.
        sqSDKInit(activity,null);
    }

    @Override
    public void sqSDKGoogleLogin(Activity activity, SDKCallback callback) {

    }

    @Override
    public void sqSDKTwitterLogin(Activity activity, SDKCallback callback) {

    }

    @Override
    public void sqSDKPresentLoginView(Activity activity, SDKCallback callback){

    }

    @Override
    public void sqSDKBindPlatform(Activity activity, UserType userType, SDKCallback callback) {

    }

    @Override
    public void sqSDKUnbindPlatform(Activity activity, UserType userType, SDKCallback callback) {

    }

    @Override
    public void sqSDKSetSwitchAccountCallback(SDKCallback callback) {

    }

    @Override
    public void sqSDKReportServerCode(Activity activity, String serverID){
        // Fills the two remaining arguments with empty strings.
        sqSDKReportServerCode(activity,serverID,"","");
    }

    @Override
    public void sqSDKPresentFAQView(Activity activity, ShowViewCallback showViewCallback){

    }
    @Override
    public void sqSDKReportGoogleEvent(Context context,String eventIdentifier, String eventInfo) {

    }
    @Override
    public void sqSDKReportFacebookEvent(Context context, String eventName, double purchaseAmount, String currency) {

    }

    @Override
    public void sqSDKPresentNoticeView(Context context, ShowViewCallback callback) {

    }

    @Override
    public void sqSDKFacebookShare(Activity activity, String shareContent, String sserverID,
                                   String sroleID, String sroleName, String sOtherChannel,
                                   SDKCallback callback){

    }

    @Override
    public void sqSDKPresentFacebookSocialCenter(Activity activity, String sserverID,
                                                 String sroleID, String sroleName) {

    }

    @Override
    public boolean sqSDKhasLogin(){
        // Login state comes entirely from LoginManager.
        return LoginManager.hasLogin();
    }

    /**
     * Answers through the callback, which must be non-null. It gets code 0 and a map holding msg
     * when the list is empty or the billing request fails, or code 1 and the response JSON
     * converted to a map on success.
     */
    @Override
    public void sqSDKRequestGoogleSkuDetail(final Activity context, List<String> skuList, final SDKCallback callback) {
        LogHelper.i(TAG,"sqSDKRequestGoogleSkuDetail the skuList size = " + (skuList == null ? "0" : String.valueOf(skuList.size())));
        final Map<String,String> map = new HashMap<String,String>();
        if (skuList == null || skuList.size() == 0){

            LogHelper.i(TAG,"sqSDKRequestGoogleSkuDetail the skuList is empty");

            map.put("msg","the skuList is empty!");

            callback.onResult(0, map);

            return;
        }
        // The key comes from the SDK config map, so SDKInformation must hold its config before
        // this call.
        String googleApiKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("GOOGLE_API_KEY");

        BillingApi.getInstance().requestGoogleSkuDetail(context, googleApiKey, skuList, new FunctionCallback<JSONObject>() {
            @Override
            public void onFailure(int code, String msg) {
                map.put("msg",msg);

                callback.onResult(0, map);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {

                callback.onResult(1, JsonUtil.jsonObject2Map(jsonObject));
            }
        });

    }

    @Override
    public void sqSDKSetLocalLanguage(Activity activity, int sdkLanguage) {
        LogHelper.i(TAG, "sqSDKSetLocalLanguage iso = " + sdkLanguage);
        // Saved before it is applied, so initSDKLocale, which checks this preference first, keeps
        // the choice on later launches.
        ApplicationPrefUtils.setInt(activity,"PREF_LOCALLANGUAGE",sdkLanguage);
        SDKUtil.configSDKLocale(activity,sdkLanguage);

    }

    @Override
    public void onCreate(Activity activity){

        //输出签名
        LogHelper.i(TAG, "the app keyhash: " + PackageUtil.getKeyHash(activity));

        //处理启动Intent
        IntentRequest checkIntent = new IntentRequest(activity);
        // The inbound Intent is handled before ADPlugin.onCreate, which also starts the install
        // report and so needs ADPlugin.initAdSdk to have run.
        checkIntent.handleInboundIntent(activity.getIntent());

        //广告平台SDK的onCreate，并上报安装信息
        ADPlugin.getInstance().onCreate(activity);

    }
    @Override
    public void onStart(Activity activity){
        ADPlugin.getInstance().onStart(activity);
    }

    @Override
    public void onResume(Activity activity){

        ADPlugin.getInstance().onResume(activity);
        //每次onResume, 刷新SDKInformation的配置数据
        SDKInformation.getInstance().reInitData(activity,"com.lanrato.riversdk.core.config.SDKConfig");
    }
    @Override
    public void onPause(Activity activity){
        ADPlugin.getInstance().onPause(activity);
    }

    @Override
    public void onStop(Activity activity){
        ADPlugin.getInstance().onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity){
        ADPlugin.getInstance().onDestroy(activity);
        // SDKInformation is cleared after the ad library's onDestroy, so its config must be loaded
        // again before the next read.
        SDKInformation.getInstance().clearData();
    }
    @Override
    public void onRestart(Activity activity){

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data){

    }

    /**
     * 检测是否用户APP 已经设置SDK语言，没有的情况，从SDKConfig中匹配一个值
     * @param activity
     */
    protected void initSDKLocale(Activity activity){

        // A value of 0 means no language is stored. The order is: a stored value first, then the
        // LANGUAGE config entry, and last the device language and country. The config entry must
        // be an integer string; it is parsed with Integer.valueOf and saved, so later calls take
        // the first branch.
        int sdkLocale = ApplicationPrefUtils.getInt(activity,"PREF_LOCALLANGUAGE", 0);

        if(sdkLocale != 0){
            SDKUtil.configSDKLocale(activity,sdkLocale);
        } else{
            String language = SDKInformation.getInstance().getSdkConfigMap().getStringData("LANGUAGE");
            if (StringUtils.isNotEmpty(language)){
                sdkLocale = Integer.valueOf(language);
                ApplicationPrefUtils.setInt(activity,"PREF_LOCALLANGUAGE",sdkLocale);
                SDKUtil.configSDKLocale(activity,sdkLocale);
            } else {

                language = SDKInformation.getInstance().getLanguage();
                String country = SDKInformation.getInstance().getCountry();

                // For example, language en and country US give en-US. This path sets the app
                // language without storing a preference, so it is worked out again on every call.
                String locale = language + "-" + country;
                SDKUtil.configAppLanguage(language,locale);
            }
           
        }
    }
    /**
     * 配置SDK的数据信息
     * @param log_tag 日志参数
     * @param isDebug 是否输出Log日志
     */
    protected void configSDKValue(String log_tag, boolean isDebug){
        //是否是Debug模式
        if(isDebug){
            // Logging is initialized only in debug mode; with isDebug false, LogHelper.init is not
            // called here.
            LogHelper.init(log_tag,isDebug);
        }
    }

    /**
     * handleInit 处理初始化方法, 提供子类调用
     * @param applicationContext Application Context
     * @param log_tag 日志TAG
     * @param metaDataBundle 配置参数
     * @param initCallback 回调函数
     */
    protected void handleInit(final Context applicationContext, String log_tag, DataBundle metaDataBundle, final SDKCallback initCallback){

        //读取SDK配置参数
        boolean debugMode = metaDataBundle.getBoolData("RiverSDK.DebugMode", true);
        // DebugMode defaults to true when the metadata lacks the key, so logging stays on unless
        // it is turned off explicitly.
        configSDKValue(log_tag, debugMode);
        String pid = metaDataBundle.getStringData("RiverSDK.Pid");
        //初始化回调信息
        if (initCallback != null){
            // When a callback is given, init reports code 1. gid and ptCode come from the SDK
            // config map, so SDKInformation must already hold it, while pid comes from the
            // metadata.
            Map<String,String> initData = new HashMap<String,String>();
            initData.put("packageName", applicationContext.getPackageName());
            initData.put("gid", SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID"));
            initData.put("ptCode", SDKInformation.getInstance().getSdkConfigMap().getStringData("PTCODE"));
            initData.put("device", SDKInformation.getInstance().getDeviceType());
            initData.put("pid", pid);
            initCallback.onResult(1, initData);
        }

    }
}
