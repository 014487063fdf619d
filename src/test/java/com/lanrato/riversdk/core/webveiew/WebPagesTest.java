/*
 * Covers the SDK's web pages and platform accounts with RiverServer: the FAQ page, the sdkCtrl
 * bridge a page's script calls, binding and unbinding platforms, and account switches that reach
 * the game. setUp clears shared login state, starts the server, then inits and auto-logs in a
 * guest whose map later tests compare against. signIn answers the sign-in request a screen
 * started, feeding the result to a web activity directly or to a game screen through
 * api.onActivityResult. callPage invokes a bridge method on its own thread, and reply waits for
 * the JavaScript the page gets back. idleUntil drains the main looper for about 5 s at most.
 */
package com.lanrato.riversdk.core.webveiew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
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
import com.lanrato.riversdk.functions.googleplay.login.GPLoginProxy;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.jp37.model.JPJSMethod;
import com.lanrato.riversdk.jp37.model.JPUserInformation;
import com.lanrato.riversdk.jp37.web.JPWebViewLauncher;
import com.peltetra.framework.River37JapanWrapper;
import com.peltetra.game.ExampleGameActivity;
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
    /**
     * Result of the setUp auto-login; its userId is the guest account that later logins are
     * expected to return to.
     */
    private Map<String, String> guest;

    @Before
    public void setUp() throws Exception {
        server = RiverServer.start();
        // JPUserInformation keeps the first application context of the process; each test has its own.
        java.lang.reflect.Field appContext = JPUserInformation.class.getDeclaredField("appContext");
        appContext.setAccessible(true);
        appContext.set(JPUserInformation.getInstance(), null);
        // Clears the Facebook and Twitter sessions so no platform sign-in carries over between
        // tests.
        AccessToken.setCurrentAccessToken(null);
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        api.sqSDKInit(game, (code, info) -> { });
        guest = new HashMap<String, String>();
        api.sqSDKAutoLogin(game, into(guest));
        // Each test starts after the guest login has answered or about 5 s have passed.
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
            // Info first, code last, so the callback's code wins; await checks for the code key to
            // know the callback ran.
            result.put("code", String.valueOf(code));
        };
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 10 ms, about 5 s.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Map<String, String> await(Map<String, String> result) throws InterruptedException {
        idleUntil(() -> result.containsKey("code"));
        return result;
    }

    /**
     * Answers the sign-in screen that {@code from} started: a web page gets the result from Android,
     * the game hands it to the SDK.
     */
    private void signIn(Activity from, int requestCode, Intent answer) throws InterruptedException {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // Skips started requests until one with the wanted request code appears; each
        // getNextStartedActivityForResult call removes one from the queue.
        idleUntil(() -> (started[0] = shadowOf(from).getNextStartedActivityForResult()) != null
                && started[0].requestCode == requestCode);
        // A WebViewActivity gets the answer as its own activity result; any other Activity is
        // treated as the game, which passes it on through api.onActivityResult.
        if (from instanceof WebViewActivity) {
            shadowOf(from).receiveResult(started[0].intent, Activity.RESULT_OK, answer);
        } else {
            api.onActivityResult(from, requestCode, Activity.RESULT_OK, answer);
        }
    }

    private static Intent google(String idToken) {
        // Extras of a Google sign-in answer; the id token comes back as both name and account in
        // the bind reply.
        return new Intent().putExtra("server_auth_code", "code-1").putExtra("id_token", idToken);
    }

    static SDKWebView findWebView(View view) {
        // Depth-first search of the view tree, giving the first SDKWebView found or null.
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
        // The bridge is called off the main thread, as a page's script calls it; join waits only
        // for the call itself, not for work it posts.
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
        // Waits for any evaluated JavaScript; if a script was evaluated earlier, that one is
        // returned at once.
        idleUntil(() -> shadowOf(webView).getLastEvaluatedJavascript() != null);
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    @Test
    public void faqOpensSignedPageWithBridgeAndTellsShowViewCallback() {
        UserInformation user = UserInformation.getInstance();
        // The server id is expected in the support page's query.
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
        // The signed text is login account, token, game code, the URL's own timestamp and the
        // secret key, in that order.
        assertEquals(SignUtils.sign(user.getLoginAccount() + user.getLoginToken() + SDKConfig.GAMECODE
                + url.getQueryParameter("timeStamp") + SDKConfig.SECRETKEY), url.getQueryParameter("sign"));
        // forward is a URL nested in the query; parsing it gives the support page and its
        // parameters.
        Uri forward = Uri.parse(url.getQueryParameter("forward"));
        assertEquals("support.example", forward.getHost());
        assertEquals("s1", forward.getQueryParameter("serverId"));
        assertEquals(user.getLoginAccount(), forward.getQueryParameter("loginAccount"));

        ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        SDKWebView webView = findWebView(page.get().getWindow().getDecorView());
        assertEquals(intent.getStringExtra("URL"), shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getJavascriptInterface("sdkCtrl") instanceof JPJSMethod);
        assertEquals(Arrays.asList("show"), events);
        // turned to landscape: the page stays on screen
        Configuration turned = new Configuration(page.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Width and height are swapped to match the landscape orientation.
        turned.screenWidthDp = turned.screenHeightDp;
        turned.screenHeightDp = page.get().getResources().getConfiguration().screenWidthDp;
        page.configurationChange(turned);
        // The configuration change must not count as a dismiss.
        assertEquals(Arrays.asList("show"), events);
        page.pause().stop().destroy();
        // Destroying the page fires dismiss.
        assertEquals(Arrays.asList("show", "dismiss"), events);
    }

    private ActivityController<WebViewActivity> openPage(WebViewUtil.WebType type) {
        // Opens the page from the game, then runs the WebViewActivity intent it started to the
        // resumed state.
        JPWebViewLauncher.openWebPage(game, type, null);
        return Robolectric.buildActivity(WebViewActivity.class, shadowOf(game).getNextStartedActivity()).setup();
    }

    private static Map<String, String> bind(boolean bind, Activity activity, UserType type) throws InterruptedException {
        Map<String, String> result = new HashMap<String, String>();
        // One helper for both directions; the map fills only when the callback answers, so callers
        // await it.
        if (bind) {
            RiverSDKApi.getInstance("jp37").sqSDKBindPlatform(activity, type, into(result));
        } else {
            RiverSDKApi.getInstance("jp37").sqSDKUnbindPlatform(activity, type, into(result));
        }
        return result;
    }

    private Map<String, String> nextLogin() throws InterruptedException {
        Map<String, String> login = new HashMap<String, String>();
        // A fresh auto-login reports the current bind flags, which the bind tests read.
        api.sqSDKAutoLogin(game, into(login));
        return await(login);
    }

    @Test
    public void pageBindOnSdkCtrlSignsInBindsAndAnswersThePage() throws Exception {
        WebViewActivity web = openPage(WebViewUtil.WebType.USERCENTER_BIND).get();
        SDKWebView webView = findWebView(web.getWindow().getDecorView());

        // Type gp asks for a Google sign-in, which signIn answers with the web activity's own
        // result.
        callPage(webView, "bindAccount", "{\"callback\":\"onBind\",\"type\":\"gp\"}");
        signIn(web, GPLoginProxy.RC_SIGN_IN, google("g-user-1"));
        String reply = reply(webView);
        // The reply calls the page's named callback, onBind, with a JSON result.
        assertTrue(reply, reply.startsWith("javascript:onBind({\"result\":\"1\",\"msg\":\"bind success\""));
        assertTrue(reply, reply.contains("{\"type\":\"gp\",\"name\":\"g-user-1\",\"account\":\"g-user-1\"}"));
        assertEquals("1", nextLogin().get("is_gp_bind"));

        // Binding it again: the server's refusal is the page's answer.
        callPage(webView, "bindAccount", "{\"callback\":\"onBindAgain\",\"type\":\"gp\"}");
        signIn(web, GPLoginProxy.RC_SIGN_IN, google("g-user-1"));
        // The last evaluated script is still the earlier onBind reply, so the wait is for
        // onBindAgain.
        idleUntil(() -> shadowOf(webView).getLastEvaluatedJavascript().startsWith("javascript:onBindAgain"));
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().startsWith("javascript:onBindAgain({\"result\":\"0\""));

        callPage(webView, "copyFollowerCode", "{\"code\":\"F-123\"}");
        ClipboardManager clipboard = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
        // Waits, since the copy from the bridge call may land after callPage returns.
        idleUntil(clipboard::hasPrimaryClip);
        assertEquals("F-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        callPage(webView, "closeWebview", "{}");
        idleUntil(web::isFinishing);
        assertTrue(web.isFinishing());
    }

    @Test
    public void bindAndUnbindChangeTheFlagsOfTheNextLogin() throws Exception {
        Map<String, String> bound = bind(true, game, UserType.TWITTER_TYPE);
        // The Twitter answer's tk extra is what the next login reports as tw_name.
        signIn(game, 140, new Intent().putExtra("tk", "tw-token-1").putExtra("ts", "secret").putExtra("screen_name", "taro"));
        assertEquals("1", await(bound).get("code"));
        assertEquals("1", bound.get("is_tw_bind"));
        Map<String, String> login = nextLogin();
        // Binding keeps the guest's userId: the platform is added to the same account.
        assertEquals(guest.get("userId"), login.get("userId"));
        assertEquals("1", login.get("is_tw_bind"));
        assertEquals("tw-token-1", login.get("tw_name"));

        Map<String, String> unbound = await(bind(false, game, UserType.TWITTER_TYPE));
        assertEquals("1", unbound.get("code"));
        assertEquals("0", unbound.get("is_tw_bind"));
        assertEquals("0", nextLogin().get("is_tw_bind"));
        // Unbinding what is not bound: the server's failure reaches the callback.
        assertEquals("0", await(bind(false, game, UserType.TWITTER_TYPE)).get("code"));
    }

    @Test
    public void switchAccountFromThePageAndUnbindingTheCurrentPlatformReachTheSwitchCallback() throws Exception {
        List<Map<String, String>> switches = new ArrayList<Map<String, String>>();
        // Collects each switch callback in order: the Google switch first, then the guest switch
        // after unbinding.
        api.sqSDKSetSwitchAccountCallback((code, info) -> {
            Map<String, String> result = new HashMap<String, String>(info);
            result.put("code", String.valueOf(code));
            switches.add(result);
        });
        ActivityController<WebViewActivity> page = openPage(WebViewUtil.WebType.ACCOUNT);
        SDKWebView webView = findWebView(page.get().getWindow().getDecorView());

        // switchAccount with gp signs a new Google user in through the page.
        callPage(webView, "switchAccount", "{\"callback\":\"onSwitch\",\"type\":\"gp\"}");
        signIn(page.get(), GPLoginProxy.RC_SIGN_IN, google("g-user-2"));
        idleUntil(() -> !switches.isEmpty());
        assertTrue(reply(webView).startsWith("javascript:onSwitch({\"result\":\"1\""));
        assertEquals("GOOGLE_TYPE", switches.get(0).get("userType"));
        assertEquals("1", switches.get(0).get("is_gp_bind"));
        // The SDK's current user type follows the switch.
        assertEquals(UserType.GOOGLE_TYPE, UserInformation.getInstance().getUserType());

        // Unbinding Google, the current login, logs in as guest again: the device's guest account.
        Map<String, String> unbound = bind(false, game, UserType.GOOGLE_TYPE);
        idleUntil(() -> switches.size() > 1);
        assertEquals("0", unbound.get("is_gp_bind"));
        assertEquals("1", switches.get(1).get("code"));
        assertEquals("ANYNOMOUS_TYPE", switches.get(1).get("userType"));
        // The guest after unbinding is the account the setUp login created.
        assertEquals(guest.get("userId"), switches.get(1).get("userId"));
    }

    @Test
    public void theGamesUserListenerHearsTheSwitch15AndItsFailure16() throws Exception {
        java.lang.reflect.Field wrapper = River37JapanWrapper.class.getDeclaredField("mInstance");
        wrapper.setAccessible(true);
        // Sets the private static mInstance to null through reflection, so ExampleGameActivity
        // starts without an earlier wrapper instance.
        wrapper.set(null, null);
        ExampleGameActivity host = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        // Waits for the init line the game records.
        idleUntil(() -> host.results.contains("pay 5 init success"));
        for (String user : new String[]{"g-user-5", "g-user-6"}) {
            Map<String, String> google = new HashMap<String, String>();
            api.sqSDKGoogleLogin(host, into(google));
            signIn(host, GPLoginProxy.RC_SIGN_IN, google(user));
            assertEquals("GOOGLE_TYPE", await(google).get("userType"));
            if (user.equals("g-user-6")) {
                // For the second user the next direct login is refused, so the guest switch after
                // unbinding fails.
                server.refuse("login.example/direct_login", 1);
            }
            // Unbinding the current platform switches to a guest login, which the plug-in reports.
            int before = host.results.size();
            bind(false, host, UserType.GOOGLE_TYPE);
            idleUntil(() -> host.results.size() > before);
        }
        assertTrue(host.results.toString(), host.results.contains("user 15 account switch success"));
        // The failure is the last result, from the second round; the first round's success appears
        // somewhere before it.
        assertEquals("user 16 account switch fail", host.results.get(host.results.size() - 1));
    }
}
