package com.lanrato.riversdk.core.webveiew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.AccessToken;
import com.lanrato.riversdk.common.encrypt.SignUtils;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.jp37.model.JPJSMethod;
import com.lanrato.riversdk.jp37.web.JPWebViewLauncher;
import com.twitter.sdk.android.core.TwitterCore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import server.RiverServer;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    private final RiverSDKApi api = RiverSDKApi.getInstance("jp37");
    private RiverServer server;
    private Activity game;
    private Map<String, String> guest;

    @Before
    public void setUp() throws Exception {
        server = RiverServer.start();
        AccessToken.setCurrentAccessToken(null);
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        api.sqSDKInit(game, (code, info) -> { });
        guest = new HashMap<String, String>();
        api.sqSDKAutoLogin(game, into(guest));
        await(guest);
    }

    @After
    public void tearDown() {
        server.stop();
        UserInformation.getInstance().resetUserInformation();
    }

    private static SDKCallback into(Map<String, String> result) {
        return (code, info) -> {
            result.putAll(info);
            result.put("code", String.valueOf(code));
        };
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Map<String, String> await(Map<String, String> result) throws InterruptedException {
        idleUntil(() -> result.containsKey("code"));
        return result;
    }

    /** Answers the sign-in screen that {@code from} started, as Android hands it the result. */
    private static void signIn(Activity from, int requestCode, Intent answer) throws InterruptedException {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        idleUntil(() -> (started[0] = shadowOf(from).getNextStartedActivityForResult()) != null);
        assertEquals(requestCode, started[0].requestCode);
        shadowOf(from).receiveResult(started[0].intent, Activity.RESULT_OK, answer);
    }

    private static Intent google(String idToken) {
        return new Intent().putExtra("server_auth_code", "code-1").putExtra("id_token", idToken);
    }

    static SDKWebView findWebView(View view) {
        if (view instanceof SDKWebView) {
            return (SDKWebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SDKWebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Calls the injected sdkCtrl on another thread, as the page's script does, and waits for the reply. */
    private static String callPage(SDKWebView webView, String method, String json) throws Exception {
        Object sdkCtrl = shadowOf(webView).getJavascriptInterface("sdkCtrl");
        Thread page = new Thread(() -> {
            try {
                sdkCtrl.getClass().getMethod(method, String.class).invoke(sdkCtrl, json);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        page.start();
        page.join();
        return method;
    }

    private static String reply(SDKWebView webView) throws InterruptedException {
        idleUntil(() -> shadowOf(webView).getLastEvaluatedJavascript() != null);
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    @Test
    public void faqOpensSignedPageWithBridgeAndTellsShowViewCallback() {
        UserInformation user = UserInformation.getInstance();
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
        assertEquals(SignUtils.sign(user.getLoginAccount() + user.getLoginToken() + SDKConfig.GAMECODE
                + url.getQueryParameter("timeStamp") + SDKConfig.SECRETKEY), url.getQueryParameter("sign"));
        Uri forward = Uri.parse(url.getQueryParameter("forward"));
        assertEquals("support.example", forward.getHost());
        assertEquals("s1", forward.getQueryParameter("serverId"));
        assertEquals(user.getLoginAccount(), forward.getQueryParameter("loginAccount"));

        ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        SDKWebView webView = findWebView(page.get().getWindow().getDecorView());
        assertEquals(intent.getStringExtra("URL"), shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getJavascriptInterface("sdkCtrl") instanceof JPJSMethod);
        assertEquals(Arrays.asList("show"), events);
        page.pause().stop().destroy();
        assertEquals(Arrays.asList("show", "dismiss"), events);
    }
}
