/*
 * Reads facts about the app's own package from PackageManager: its name, version code and a Base64
 * hash of its signing certificates.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;

/**
 * 应用包信息工具类
 */
public class PackageUtil {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /** versionCode 的字符串形式，取不到时返回 "" */
    public static String getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The int versionCode is rendered as decimal text, so 42 becomes "42".
            return String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup gives "" rather than null.
            return "";
        }
    }

    /** 签名的 SHA 摘要（Base64），Facebook 后台所需的 key hash；取不到时返回 "" */
    public static String getKeyHash(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            StringBuilder sb = new StringBuilder();
            // A null signature array gives "" without error.
            if (info.signatures != null) {
                for (Signature signature : info.signatures) {
                    // A fresh digest per signature keeps the hashes independent; each SHA digest
                    // is 20 bytes, which is 28 Base64 characters.
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(signature.toByteArray());
                    // NO_WRAP leaves out the trailing newline; several signatures are joined with
                    // no separator.
                    sb.append(Base64.encodeToString(md.digest(), Base64.NO_WRAP));
                }
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, including an unavailable digest algorithm, returns "".
            return "";
        }
    }
}
