/*
 * Reads the meta-data entries declared under the application element of the app's own manifest.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * AndroidManifest 工具类
 */
public class ManifestUtil {

    /** application 下的全部 meta-data，没有时返回空 Bundle */
    public static Bundle getAllMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // An empty Bundle, when there is no meta-data or the lookup fails, lets callers read keys
        // without null checks.
        return new Bundle();
    }
}
