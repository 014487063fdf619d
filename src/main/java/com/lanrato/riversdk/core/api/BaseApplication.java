/*
 * No-op hooks a channel overrides to run code during Application startup.
 */
package com.lanrato.riversdk.core.api;

import android.app.Application;
import android.content.Context;

/**
 * 渠道的 Application 处理，由 RiverSDKApplication 按渠道创建并转发
 */
public class BaseApplication {

    public void attachBaseContext(Context base) {
    }

    public void onCreate(Application application) {
    }
}
