package com.lanrato.riversdk.core.webveiew;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.lanrato.riversdk.common.encrypt.SignUtils;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.model.UserInformation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    private final RiverSDKApi api = RiverSDKApi.getInstance("jp37");

    static SDKWebView findWebView(View view) {
        if (view instanceof SDKWebView) {
            return (SDKWebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SDKWebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void faqOpensSignedPageWithBridgeAndTellsShowViewCallback() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        api.sqSDKInit(game, (code, info) -> { });
        UserInformation user = UserInformation.getInstance();
        user.setLoginAccount("MVFN:taro");
        user.setLoginToken("token1");
        user.setServerId("s1");
        final List<String> events = new ArrayList<String>();
        api.sqSDKPresentFAQView(game, new ShowViewCallback() {
            @Override
            public void onViewShow() {
                events.add("show");
            }

            @Override
            public void onViewDismiss() {
                events.add("dismiss");
            }
        });

        Intent intent = shadowOf(game).getNextStartedActivity();
        Uri url = Uri.parse(intent.getStringExtra("URL"));
        assertEquals("passport.example/login/dirLogin", url.getHost() + url.getPath());
        assertEquals(SignUtils.sign("MVFN:taro" + "token1" + SDKConfig.GAMECODE + url.getQueryParameter("timeStamp")
                + SDKConfig.SECRETKEY), url.getQueryParameter("sign"));
        Uri forward = Uri.parse(url.getQueryParameter("forward"));
        assertEquals("support.example", forward.getHost());
        assertEquals("s1", forward.getQueryParameter("serverId"));
        assertEquals("MVFN:taro", forward.getQueryParameter("loginAccount"));

        ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        SDKWebView webView = findWebView(page.get().getWindow().getDecorView());
        assertEquals(intent.getStringExtra("URL"), shadowOf(webView).getLastLoadedUrl());
        assertEquals(Arrays.asList("show"), events);
        page.pause().stop().destroy();
        assertEquals(Arrays.asList("show", "dismiss"), events);
    }
}
