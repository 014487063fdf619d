/*
 * Implements the jp37 channel's SDK calls on top of RiverSDKBaseApiImpl. sqSDKInit fills
 * SDKInformation first, then reads its config map for the install report and the ad SDK, starts
 * monitoring and resupply, asks for the agreement, and hands over to handleInit. The two explicit
 * logins and the auto login share loginCallback, and the bind and unbind calls share bindCallback;
 * both callbacks pass the result map to the game's SDKCallback through
 * JPLoginManagerImpl.dispatchResult. Server reports, purchases and shares are also recorded in
 * RiverDataMonitor. onActivityResult passes each activity result to login, purchase and every
 * social handler.
 */
package com.lanrato.riversdk.jp37;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.SignUtils;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.ad.ADPlugin;
import com.lanrato.riversdk.core.api.RiverSDKBaseApiImpl;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.ServerInfo;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.resupply.plugin.ResupplyPlugin;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.social.SocialHandler;
import com.lanrato.riversdk.core.social.callback.SocialCallback;
import com.lanrato.riversdk.core.social.model.ShareContent;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.jp37.login.JPLoginManagerImpl;
import com.lanrato.riversdk.jp37.login.dao.JPLoginDao;
import com.lanrato.riversdk.jp37.login.manager.JPBindManagerImpl;
import com.lanrato.riversdk.jp37.model.JPUserInformation;
import com.lanrato.riversdk.jp37.purchase.impl.JPPurchaseBusiness;
import com.lanrato.riversdk.jp37.web.BusinessCallUtil;
import com.lanrato.riversdk.jp37.web.JPWebViewLauncher;

import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

/**
 * jp37 渠道的 SDK 实现（RiverSDKTransfer 按类名创建）。生命周期由 RiverSDKBaseApiImpl 处理。
 */
public class JPSDKApi extends RiverSDKBaseApiImpl {

    /**
     * Handed to handleInit at the end of sqSDKInit.
     */
    public static final String TAG = "JPSDKApi";

    /**
     * Fully qualified class name given to SDKInformation.init together with the context.
     */
    private static final String SDK_CONFIG_PATH = "com.lanrato.riversdk.core.config.SDKConfig";

    // 安装信息上报地址
    private static final String INSTALL_REPORT_URL = "https://track.example/install";

    @Override
    public void sqSDKInit(Activity activity, SDKCallback callback) {
        // The singletons get the application context; only the ad SDK, the agreement dialog and
        // the locale setup get the activity itself.
        Context context = activity.getApplicationContext();
        // 读取设备信息、SDKConfig 和 manifest 配置
        SDKInformation.getInstance().init(context, SDK_CONFIG_PATH);
        // 广告 SDK 初始化，onCreate 时用安装信息上报
        ADPlugin.getInstance().initAdSdk(activity, SDKInformation.getInstance().getSdkConfigMap(),
                buildInstallReportBundle(context));

        // 数据监控、补单初始化
        RiverDataMonitor.getInstance().init(context);
        // ResupplyPlugin gets its own JPPurchaseBusiness; the login, purchase and activity-result
        // paths below each create a fresh one.
        ResupplyPlugin.getInstance().init(context, new JPPurchaseBusiness());

        // While the agreement is not given, each init shows the protocol dialog; its buttons
        // store the answer.
        JPUserInformation.getInstance().init(context);
        // Init does not stop here: handleInit runs in the same call, whatever the user later
        // answers in the dialog.
        if (!JPLoginDao.getInstance().getAgreementState(context)) {
            JPLoginManagerImpl.showMessageDialog(activity, null);
        }
        // The locale is set before handleInit reports init to the game.
        initSDKLocale(activity);
        // The base class finishes init with the manifest meta-data bundle and reports the outcome
        // to callback.
        handleInit(context, TAG, SDKInformation.getInstance().getMetaDataBundle(), callback);
    }

    /**
     * 安装上报的地址和参数
     */
    private Bundle buildInstallReportBundle(Context context) {
        // The config map is already filled at this point, because sqSDKInit calls
        // SDKInformation.init before building this bundle.
        SDKInformation information = SDKInformation.getInstance();
        DataMap config = information.getSdkConfigMap();
        // gameId, deviceId and timeStamp are read once each, so the bundle and the signature get
        // the same values.
        String gameId = config.getStringData("PRODUCTID");
        String deviceId = information.getDeviceID();
        String timeStamp = ActivityUtils.getTimeStamp();

        Bundle bundle = new Bundle();
        bundle.putString("url", INSTALL_REPORT_URL);
        bundle.putString("gameId", gameId);
        bundle.putString("gameCode", config.getStringData("GAMECODE"));
        bundle.putString("packageName", context.getPackageName());
        bundle.putString("device", information.getDeviceType());
        bundle.putString("deviceId", deviceId);
        bundle.putString("ptCode", config.getStringData("PTCODE"));
        bundle.putString("timeStamp", timeStamp);
        // The signed text is gameId, deviceId, timeStamp and SECRETKEY joined in that order with
        // no separator. For example, "10", "d1", "T" and "k" give "10d1Tk". Only the signature is
        // put in the bundle, never the key.
        bundle.putString("sign", SignUtils.sign(gameId + deviceId + timeStamp + config.getStringData("SECRETKEY")));
        return bundle;
    }

    @Override
    public void sqSDKAutoLogin(Activity activity, SDKCallback callback) {
        // The result goes through the same loginCallback as the explicit Google and Twitter
        // logins.
        JPLoginManagerImpl.getInstance().loginWithLastType(activity, loginCallback(activity, callback));
    }

    @Override
    public void sqSDKGoogleLogin(Activity activity, SDKCallback callback) {
        // The Google and Twitter logins differ only in the UserType they pass.
        JPLoginManagerImpl.getInstance().doLoginAction(activity, UserType.GOOGLE_TYPE, false, loginCallback(activity, callback));
    }

    @Override
    public void sqSDKTwitterLogin(Activity activity, SDKCallback callback) {
        JPLoginManagerImpl.getInstance().doLoginAction(activity, UserType.TWITTER_TYPE, false, loginCallback(activity, callback));
    }

    /**
     * Success: the game's result map, then the welcome dialog and, once after a migrate-code
     * login, the bind notice. Failure: the code with "msg".
     */
    private ResultCallback<Map<String, String>> loginCallback(final Activity activity, final SDKCallback callback) {
        return new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> result) {
                // The game gets the result before the purchase-history check and the dialogs
                // start.
                JPLoginManagerImpl.getInstance().dispatchResult(result, callback);
                // 登录后检查未消耗的购买, 加入补单队列
                new JPPurchaseBusiness().checkPurchaseHistory(activity);
                JPLoginManagerImpl.showWelcomeDialog(activity);
                JPLoginManagerImpl.showExtendCodeBindNotice(activity);
            }

            @Override
            public void onError(int code, String msg) {
                // The manager's error code reaches the game unchanged, with the message under
                // "msg". bindCallback, by contrast, always reports 0.
                Map<String, String> ret = new HashMap<String, String>();
                ret.put("msg", msg);
                callback.onResult(code, ret);
            }
        };
    }

    @Override
    public void sqSDKReportServerCode(Activity activity, String serverID, String roleID, String roleName) {
        // The role is stored before the network report, so it is kept whatever the report's
        // outcome.
        UserInformation userInformation = UserInformation.getInstance();
        userInformation.setServerId(serverID);
        userInformation.setRoleId(roleID);
        userInformation.setRoleName(roleName);
        // Declared final so the anonymous callback below can reach it.
        final ServerInfo serverInfo = new ServerInfo(serverID, roleID, roleName);
        // The report's outcome only reaches RiverDataMonitor; the game gets no callback. The
        // handleEnterServer call after it runs at once, without waiting for this reply.
        BusinessCallUtil.reportServerCode(activity, serverID, roleID, roleName, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject result) {
                RiverDataMonitor.getInstance().trackAddServer(serverInfo);
            }

            @Override
            public void onError(int code, String msg) {
                RiverDataMonitor.getInstance().trackAddServerFailed(serverInfo, code, msg);
            }
        });
        // 有未完成的补单时询问是否补发
        ResupplyPlugin.getInstance().handleEnterServer(activity);
    }

    @Override
    public void sqSDKTrackGameEvent(String page, String element, String extra) {
        RiverDataMonitor.getInstance().trackGameEvent(page, element, extra);
    }

    @Override
    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel,
                                   String serverId, String productId, String cpOrderId, String remark,
                                   SDKCallback callback) {
        // The callback is kept under PURCHASE, where the purchase view and failure
        // reports look it up.
        SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE, callback);
        // The buyer's id and login account are copied from UserInformation as they stand when the
        // purchase starts.
        PurchaseInfo purchaseInfo = new PurchaseInfo(roleId, roleName, roleLevel, serverId, productId, cpOrderId, remark, "0");
        UserInformation user = UserInformation.getInstance();
        purchaseInfo.setUserId(user.getUserId());
        purchaseInfo.setLoginAccount(user.getLoginAccount());
        // The attempt is tracked before the purchase flow starts, so it is recorded even when that
        // flow fails.
        RiverDataMonitor.getInstance().trackCallPurchase(purchaseInfo);
        // The same callback goes to the purchase flow directly and is also registered under
        // PURCHASE above.
        new JPPurchaseBusiness().purchase(activity, purchaseInfo, callback);
    }

    /**
     * Facebook shares the picture; Twitter the content and link with the picture. callback gets
     * 1, 0 with the failure's msg, or -1 when the user cancels.
     */
    @Override
    public void sqSDKShareToSocialAPP(final Activity activity, final SocialType socialType, String content, String link,
                                      String imagePath, final SDKCallback callback) {
        // The handler is chosen by socialType, and its name selects the PlatformInfo config.
        SocialHandler handler = SocialHandler.getHandler(socialType);
        PlatformInfo.Config config = new PlatformInfo.Config(handler.getName());
        SocialCallback<Bundle> shareCallback = new SocialCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                shareResult(socialType, 1, "", callback);
            }

            @Override
            public void onFailure(int code, String msg) {
                shareResult(socialType, 0, msg, callback);
            }

            @Override
            public void onCancel() {
                // The cancel text is looked up by resource name at run time, in the activity's
                // language.
                shareResult(socialType, -1, activity.getString(ResourceUtils.getStringId(activity, "k1_sdk_cancel_text")), callback);
            }
        };
        // Facebook gets only imagePath; content and link are not used for it.
        if (socialType == SocialType.FACEBOOK_TYPE) {
            handler.shareImage(activity, config, imagePath, shareCallback);
        } else {
            // Every other type gets the description, link and image together in one ShareContent.
            ShareContent shareContent = new ShareContent();
            shareContent.description = content;
            shareContent.linkUrl = link;
            shareContent.imageUrl = imagePath;
            handler.share(activity, config, shareContent, shareCallback);
        }
    }

    private void shareResult(SocialType socialType, int code, String msg, SDKCallback callback) {
        // Any code other than 1 or -1 is tracked as "failure". For example, code 0 gives "failure"
        // and -1 gives "cancel".
        RiverDataMonitor.getInstance().trackShare(socialType, code == 1 ? "success" : code == -1 ? "cancel" : "failure");
        Map<String, String> result = new HashMap<>();
        result.put("msg", msg);
        callback.onResult(code, result);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The result is not routed by requestCode here: the base class, login, purchase and each
        // social handler all receive every result, in that order.
        super.onActivityResult(activity, requestCode, resultCode, data);
        JPLoginManagerImpl.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        new JPPurchaseBusiness().onActivityResult(activity, requestCode, resultCode, data);
        for (SocialType type : SocialType.values()) {
            SocialHandler.getHandler(type).onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void sqSDKPresentFAQView(Activity activity, ShowViewCallback showViewCallback) {
        // WebViewActivity tells this callback when the page shows and closes.
        SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, showViewCallback);
        // The FAQ page opens with no extra data.
        JPWebViewLauncher.openWebPage(activity, WebViewUtil.WebType.FAQ, null);
    }

    @Override
    public void sqSDKSetSwitchAccountCallback(SDKCallback callback) {
        // Only registers the callback. bindCallback's guest login after an unbind reports through
        // it.
        SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.SWITCH, callback);
    }

    @Override
    public void sqSDKBindPlatform(Activity activity, UserType userType, SDKCallback callback) {
        // Bind and unbind share one result path, which differs only in the manager call.
        JPBindManagerImpl.bindPlatform(activity, userType, bindCallback(activity, userType, callback));
    }

    @Override
    public void sqSDKUnbindPlatform(Activity activity, UserType userType, SDKCallback callback) {
        JPBindManagerImpl.unBindPlatform(activity, userType, bindCallback(activity, userType, callback));
    }

    /**
     * The bind info reaches callback under the login result's bind keys (is_gp_bind, gp_name ...).
     * Unbinding the platform of the current login then logs in as guest, as JPJSPresenter does for
     * the page; the SWITCH callback hears that login.
     */
    private ResultCallback<Map<String, String>> bindCallback(final Activity activity, final UserType userType,
                                                             final SDKCallback callback) {
        return new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> bindInfo) {
                // The bind info reaches the game before any account switch starts.
                JPLoginManagerImpl.getInstance().dispatchResult(bindInfo, callback);
                // Only the exact string "1" starts the switch; a missing key or any other value
                // leaves the login as it is.
                if ("1".equals(bindInfo.get("ISLOGOUT"))) {
                    JPLoginManagerImpl.getInstance().switchAccount(activity, userType, bindInfo.get("ISLOGOUT"));
                }
            }

            @Override
            public void onError(int code, String msg) {
                // With a null callback, errors are dropped silently. Failures always report code
                // 0, whatever code the manager gave.
                if (callback != null) {
                    Map<String, String> ret = new HashMap<String, String>();
                    ret.put("msg", msg);
                    callback.onResult(0, ret);
                }
            }
        };
    }
}
