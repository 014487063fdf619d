/*
 * Builds the parameter maps for the SDK's web pages (support, recharge, account center, bind)
 * shown in a WebView. Each public getter first assembles a page URL from SDK config,
 * UserInformation or PurchaseDao values. It then passes that URL to buildDirLoginParams, which
 * wraps it as the "forward" value of a signed direct-login parameter set and puts the login
 * endpoint under the "url" key. JPWebViewLauncher removes "url" to use it as the base address and
 * sends the rest as query parameters. The passport pages share buildPassportUrl, and
 * getHideSdkLogoFlag turns a metadata boolean into "1" or "0" for each page.
 */
package com.lanrato.riversdk.jp37.web;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.SignUtils;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.core.ad.ADPlugin;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 该类封装各个web界面所需的参数
 */
public class JPWebParamsWrapper {
    public static final String TAG = "JPWebParamsWrapper";

    /**
     * 进入客服功能页面
     * 
     * @param activity
     * @return
     */
    public static Map<String, Object> getFaqParams(Activity activity) {
        // 向内部页面传递参数的Map对象
        Map<String, Object> paramMap;

        // The FAQ page reads role data from UserInformation, not from PurchaseDao.
        String loginName = UserInformation.getInstance().getLoginAccount();// 用户账号
        // All values come straight from the singletons, and null values go into the map unchanged
        // here. The recharge and login maps, by contrast, replace null with "".
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");// 游戏id
        String zone = UserInformation.getInstance().getAppLanguage();// 区域
        String country = SDKInformation.getInstance().getCountry();// 国家
        String serverId = UserInformation.getInstance().getServerId();// 服务器id
        String roleId = UserInformation.getInstance().getRoleId();// 角色id
        String roleLevel = UserInformation.getInstance().getRoleLevel();// 角色等级
        String roleName = UserInformation.getInstance().getRoleName();// 角色名称
        String devicePlate = SDKInformation.getInstance().getDeviceType();// 设备平台

        // H5页面的基础URL
        StringBuffer faqUrlStrBuf = new StringBuffer("https://support.example/");
        paramMap = new HashMap<>();
        paramMap.put("devicePlate", devicePlate);
        paramMap.put("gameId", gameId);
        paramMap.put("serverId", serverId);
        paramMap.put("roleId", roleId);
        paramMap.put("roleName", roleName);
        paramMap.put("roleLevel", roleLevel);
        // The language value joins the app language and the country with an underscore, e.g. "ja"
        // and "JP" give "ja_JP".
        paramMap.put("language", zone + "_" + country);
        paramMap.put("loginAccount", loginName);
        paramMap.put("hideSDKLogo", getHideSdkLogoFlag());
        // buildUrl has already produced a String here, so clearing paramMap afterwards does not
        // change finalFaqUrl.
        String finalFaqUrl = WebViewUtil.buildUrl(faqUrlStrBuf.toString(), paramMap);

        // 用完后清除paramMap内容
        paramMap.clear();
        return buildDirLoginParams(finalFaqUrl);
    }

    /**
     * 进入内购功能对应的参数
     * 
     * 
     * @param activity
     * @return
     */
    public static Map<String, Object> getRechargeParams(Activity activity) {
        PurchaseDao purchaseDao = new PurchaseDao();
        // 向内部页面传递参数的Map对象
        Map<String, Object> paramMap = new HashMap<>();
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        // Recharge takes server and role data stored for purchases, not the UserInformation values the
        // other pages use.
        String serverId = purchaseDao.getServerId(activity);// 服务器id
        String roleId = purchaseDao.getRoleId(activity);// 角色id
        String roleName = purchaseDao.getRoleName(activity);// 角色名称
        String roleLevel = purchaseDao.getRoleLevel(activity);// 角色等级
        String userId = UserInformation.getInstance().getUserId();
        String loginAccount = UserInformation.getInstance().getLoginAccount();

        String timeStamp = ActivityUtils.getTimeStamp();
        // The signature input is gameCode, serverId, userId and timestamp joined without
        // separators, e.g. "g1" + "5" + "42" + "123" gives "g1542123". The same timeStamp string
        // is sent with it.
        String origin = gameCode + serverId + userId + timeStamp;
        String sign = SignUtils.sign(origin);

        // H5页面的基础URL
        String rechargelUrl = "https://store.example/mobile/paytype";
        StringBuffer rechargeUrlStrBuf = new StringBuffer(rechargelUrl);

        // sdk必选参数（是否登录，是否sdk），这里使用固定值
        Bundle params = new Bundle();
        params.putString("gameId", gameId);
        params.putString("gameCode", gameCode);
        params.putString("serverId", serverId);
        params.putString("roleId", roleId);
        params.putString("roleName", roleName);
        params.putString("roleLevel", roleLevel);
        // is_login, is_sdk and payAgain are fixed flags sent each time the recharge page opens.
        params.putString("is_login", "1");
        params.putString("is_sdk", "1");
        params.putString("payAgain", "0");
        params.putString("hideSDKLogo", getHideSdkLogoFlag());
        params.putString("loginAccount", loginAccount);
        params.putString("userId", UserInformation.getInstance().getUserId());
        params.putString("timeStamp", timeStamp);
        params.putString("sign", sign);
        RequestEntity requestEntity = new RequestEntity(params);

        // RequestEntity is iterated as String entries, and any null value becomes an empty string,
        // so buildUrl receives "" rather than null.
        for (Map.Entry<String, String> entry : requestEntity.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            value = value == null ? "" : value.toString();
            paramMap.put(key, value);
        }

        String finalRechargeUrl = WebViewUtil.buildUrl(rechargeUrlStrBuf.toString(), paramMap);

        // 用完后清除paramMap内容
        paramMap.clear();

        return buildDirLoginParams(finalRechargeUrl);
    }

    /**
     * 进入用户账号中心功能的参数
     * 
     * @param activity
     * @return
     */
    public static Map<String, Object> getAccountParams(Activity activity) {
        // if_back is "1" here and "0" for bind and item; apart from that, the account, bind and
        // item URLs share the same query.
        return buildDirLoginParams(buildPassportUrl("1"));
    }

    /**
     * 进入用户账号绑定功能的参数
     * 
     * @param activity
     * @return 用户账号绑定参数
     */
    public static Map<String, Object> getBindParams(Activity activity) {
        // buildPassportUrl ends with "#/", so appending "bind" yields the fragment route "#/bind"
        // on the same passport page.
        return buildDirLoginParams(buildPassportUrl("0") + "bind");
    }


    /**
     * 获取跳转到item界面的url
     */
    public static String getItemUrl() {
        // Returns the bare passport URL for the "#/item" route, without the direct-login wrapping
        // that the other getters apply.
        return buildPassportUrl("0") + "item";
    }
    
    /**
     * 构建用户账号中心页面的url
     * 
     * @param ifBack
     * @return
     */
    private static String buildPassportUrl(String ifBack) {
        Map<String, Object> paramMap = new HashMap<>();

 		String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");

        String language = UserInformation.getInstance().getAppLanguage();
        String country = SDKInformation.getInstance().getCountry();
        String serverId = UserInformation.getInstance().getServerId();
        String roleId = UserInformation.getInstance().getRoleId();
        String roleName = UserInformation.getInstance().getRoleName();
        String roleLevel = UserInformation.getInstance().getRoleLevel();
        String devicePlate = SDKInformation.getInstance().getDeviceType();
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        // prevent joins account, gameId and serverId with "*", e.g. "abc", "100" and "5" give
        // "abc*100*5". It is built before the prefix strip below, so it keeps any "MVFN:" prefix.
        String prevent = loginAccount + "*" + gameId + "*" + serverId;

        StringBuffer bindUrlStrBuf = new StringBuffer("https://res.example/html/passport.html").append("?");

        paramMap.put("devicePlate", devicePlate);
        paramMap.put("gameId", gameId);
        paramMap.put("serverId", serverId);
        paramMap.put("roleId", roleId);
        paramMap.put("roleName", roleName);
        paramMap.put("roleLevel", roleLevel);

        // 区域信息
        paramMap.put("zone", language);
        paramMap.put("country", country);
        // Only the userName value loses the "MVFN:" text, and replace removes every occurrence,
        // not just a leading one.
        loginAccount=loginAccount.replace("MVFN:", "");
        paramMap.put("userName", loginAccount);
        paramMap.put("apps",ADPlugin.getInstance().getAppsFlyerId());
        paramMap.put("gpid",SDKInformation.getInstance().getGpid());
        paramMap.put("if_back",ifBack);
        paramMap.put("hideSDKLogo", getHideSdkLogoFlag());
        paramMap.put("params",prevent);

        // The "#/" suffix comes after the query string, so callers append a route name after it.
        String finalBindUrl = WebViewUtil.buildUrl(bindUrlStrBuf.toString(), paramMap) + "#/";

        // 用完后清除paramMap内容
        paramMap.clear();

        return finalBindUrl;
    }

	/**
	 * Wraps a target page URL into the direct-login parameter set. The returned map holds the
	 * login endpoint under "url", the target under "forward", and the signed login credentials.
	 */
	private static Map<String, Object> buildDirLoginParams(String forward) {
		// 临时参数Map
		Map<String, Object> paramsMap = new HashMap<>();

		String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
		String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
		String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        String language = UserInformation.getInstance().getAppLanguage();

		String serverId = UserInformation.getInstance().getServerId();
		String timeStamp = ActivityUtils.getTimeStamp();

		// user info
		String loginName = UserInformation.getInstance().getLoginAccount();
		String loginToken = UserInformation.getInstance().getLoginToken();

		Bundle params = new Bundle();
		// The signature input is loginName, loginToken, gameCode, timestamp and secret key joined
		// without separators. The same timeStamp string is sent below, so it must not be
		// regenerated between signing and sending.
		String origin = loginName + loginToken + gameCode + timeStamp + secretKey;
		String sign = SignUtils.sign(origin);
		params.putString("url", "https://passport.example/login/dirLogin");
		params.putString("loginName", loginName);
		params.putString("loginToken", loginToken);
		params.putString("sign", sign);
		params.putString("timeStamp", timeStamp);
		params.putString("zone", language);
		params.putString("forward", forward);
		// reviewState is sent as the fixed value "1".
		params.putString("reviewState", "1");
		params.putString("serverId", serverId);
		params.putString("gameId", gameId);
		params.putString("gameCode", gameCode);

		RequestEntity requestEntity = new RequestEntity(params);
		// Null values become "" here, as in getRechargeParams. The "url" entry must stay in the
		// map because JPWebViewLauncher removes it to get the base address.
		for (Map.Entry<String, String> entry : requestEntity.entrySet()) {
			String key = entry.getKey();
			Object value = entry.getValue();
			value = value == null ? "" : value.toString();
			paramsMap.put(key, value);
		}
		return paramsMap;
	}

    private static String getHideSdkLogoFlag() {
        String hideSdkLogoFlag = "0";
        // Reads the boolean metadata key with a default of false, so a missing key gives "0".
        if (SDKInformation.getInstance().getMetaDataBundle().getBoolData("RiverSDK.HideSDKLogo", false)) {
            hideSdkLogoFlag = "1";
        }
        return hideSdkLogoFlag;
    }

}
