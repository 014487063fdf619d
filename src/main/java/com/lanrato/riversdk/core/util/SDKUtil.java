/*
 * Applies an SDK language chosen by integer code to the context's resources, then reduces the
 * resulting locale to a short language tag stored in UserInformation. configSDKLocale feeds
 * configAppLanguage, which can also be called directly with any language and locale string.
 */
package com.lanrato.riversdk.core.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.model.UserInformation;

import java.util.Locale;

public class SDKUtil {

    public static final String TAG = "SDKUtil";

    //配置SDK语言
    public static void configSDKLocale(Context context, int sdkLocale) {
        LogHelper.i(TAG, "configSDKLocale sdkLocale:" + sdkLocale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // Codes 1 to 8 select a locale. Any other code leaves configuration.locale as it was, yet
        // the configuration is still reapplied and the current locale still feeds
        // configAppLanguage.
        switch (sdkLocale) {
            case 1: //简体中文
                configuration.locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case 2: //英文
                configuration.locale = Locale.US;
                break;
            case 3: //繁体中文
                configuration.locale = Locale.TAIWAN;
                break;
            case 4: //越南
                configuration.locale = new Locale("vi", "VN");
                break;
            case 5: //泰语
                configuration.locale = new Locale("th", "TH");
                break;
            case 6: //韩语
                configuration.locale = Locale.KOREA;
                break;
            case 7: // 繁体中文  -TW
                configuration.locale = Locale.TRADITIONAL_CHINESE;
                break;
            case 8: //日本
                configuration.locale = Locale.JAPAN;
                break;
        }
        resources.updateConfiguration(configuration, displayMetrics);
        // The second argument is Locale.toString(), for example "zh_CN" for code 1, "ko_KR" for
        // code 6 and "ja_JP" for code 8.
        configAppLanguage(configuration.locale.getLanguage(), configuration.locale.toString());
    }


    public static void configAppLanguage(String language, String locale) {
        LogHelper.i(TAG, "configAppLanguage language:" + language + " locale:" + locale);
        // An empty locale string leaves the previously stored app language unchanged.
        if (StringUtils.isNotEmpty(locale)) {
            // The checks are substring tests tried in order, and the first match wins: "zh_TW",
            // "zh_HK" and "zh_MO" all become "tw", "zh_CN" becomes "zh" and "ja_JP" becomes "jp".
            if (locale.contains("zh") && locale.contains("TW")) {
                UserInformation.getInstance().setAppLanguage("tw");
                //台湾转换为tw
            } else if (locale.contains("zh") && locale.contains("HK")) {
                //香港也改成tw处理
                UserInformation.getInstance().setAppLanguage("tw");
            } else if (locale.contains("zh") && locale.contains("MO")) {
                //澳门也改成tw处理
                UserInformation.getInstance().setAppLanguage("tw");
            } else if (locale.contains("en")) {
                UserInformation.getInstance().setAppLanguage("en");
            } else if (locale.contains("th")) {
                UserInformation.getInstance().setAppLanguage("th");
            } else if (locale.contains("vi")) {
                UserInformation.getInstance().setAppLanguage("vi");
            } else if (locale.contains("zh") && locale.contains("CN")) {
                UserInformation.getInstance().setAppLanguage("zh");
            } else if (locale.contains("ja") && locale.contains("JP")) {
                UserInformation.getInstance().setAppLanguage("jp");
            } else {
                // Fallback for anything unmatched: code 6 gives "ko_KR", which matches none of the
                // tests above, so the raw language "ko" is stored.
                UserInformation.getInstance().setAppLanguage(language);
            }
        }
    }
}
