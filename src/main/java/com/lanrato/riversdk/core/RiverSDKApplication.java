/*
 * Application base that binds to the fixed channel's BaseApplication and forwards its startup
 * calls to it.
 */
package com.lanrato.riversdk.core;

import android.app.Application;
import android.content.Context;

import com.lanrato.riversdk.core.api.BaseApplication;
import com.lanrato.riversdk.core.route.RiverSDKTransfer;

/**
 * SDK 的 Application：转发给渠道的 BaseApplication（游戏的 Application 继承本类）
 */
public class RiverSDKApplication extends Application {

    private static final String CHANNEL_ID = "jp37";

    private BaseApplication channelApplication;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The channel application is created here because attachBaseContext runs before onCreate,
        // which depends on this field.
        channelApplication = RiverSDKTransfer.getRiverSDKApplication(CHANNEL_ID);
        channelApplication.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Passes this Application, not the base context.
        channelApplication.onCreate(this);
    }
}
