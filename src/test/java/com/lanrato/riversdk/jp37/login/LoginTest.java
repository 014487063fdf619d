/*
 * Tests the jp37 login flows (guest auto-login, Google, Twitter, Facebook, migrate codes, logout
 * and the agreement dialog) against a local test server. Each test starts the server, clears any
 * cached Facebook token and Twitter session, and inits the SDK. Login results are written into
 * maps through `into` or `intoResult`, and `await` polls until the "code" key appears. Platform
 * sign-in is simulated by `signIn`, which waits for the sign-in screen the SDK started and
 * forwards a made-up answer through `onActivityResult`, as a host app would. The saved login state
 * in `JPLoginDao` is changed directly to act out fresh installs, other devices and cached platform
 * logins.
 */
package com.lanrato.riversdk.jp37.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.DialogCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.functions.googleplay.login.GPLoginProxy;
import com.lanrato.riversdk.jp37.login.dao.JPLoginDao;
import com.lanrato.riversdk.jp37.view.MFDialog;
import com.lanrato.riversdk.jp37.view.ProtocolDialog;
import com.lanrato.riversdk.jp37.view.WelcomeDialog;
import com.twitter.sdk.android.core.TwitterCore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import server.RiverServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Keys that every successful auto-login result must carry; the first-run test checks each one
     * for null.
     */
    private static final String[] KEYS = {"userType", "userId", "sign", "timeStamp", "device", "gameCode", "channelId",
            "is_gp_bind", "is_fb_bind", "is_tw_bind", "gp_name", "fb_name", "tw_name"};

    private final RiverSDKApi api = RiverSDKApi.getInstance("jp37");
    private final JPLoginManagerImpl manager = JPLoginManagerImpl.getInstance();
    private RiverServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = RiverServer.start();
        // The Facebook token and the Twitter session are static platform state, so they are
        // cleared here to stop a login from one test leaking into the next.
        AccessToken.setCurrentAccessToken(null);
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Init runs before every test and, while the agreement has not been stored, shows the
        // agreement dialog that the protocol test inspects.
        api.sqSDKInit(activity, (code, info) -> { });
    }

    @After
    public void tearDown() {
        server.stop();
        UserInformation.getInstance().resetUserInformation();
    }

    private static SDKCallback into(Map<String, String> result) {
        return (code, info) -> {
            // The code is put after the info, so "code" holds the callback code; its presence is
            // the signal `await` waits for.
            result.putAll(info);
            result.put("code", String.valueOf(code));
        };
    }

    private static ResultCallback<Map<String, String>> intoResult(Map<String, String> result) {
        return new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> data) {
                result.putAll(data);
                result.put("code", String.valueOf(code));
            }

            @Override
            public void onError(int code, String msg) {
                // Errors give only a message and a code, so error results have "msg" and "code"
                // but no login fields.
                result.put("msg", msg);
                result.put("code", String.valueOf(code));
            }
        };
    }

    private static Map<String, String> await(Map<String, String> result) throws InterruptedException {
        // Up to 500 rounds of a 10 ms sleep and a main-looper idle, about five seconds. It returns
        // the map even without a code, and the caller's assertions then fail.
        for (int i = 0; i < 500 && !result.containsKey("code"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result;
    }

    private Map<String, String> autoLogin() throws InterruptedException {
        Map<String, String> result = new HashMap<String, String>();
        api.sqSDKAutoLogin(activity, into(result));
        return await(result);
    }

    /** Answers the sign-in screen the login started, as the host forwards activity results. */
    private Map<String, String> signIn(Map<String, String> result, int requestCode, Intent answer) throws InterruptedException {
        ShadowActivity.IntentForResult started = null;
        // The SDK may start the sign-in screen from a background step, so the test keeps idling
        // until a started-for-result intent appears.
        for (int i = 0; i < 500 && started == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivityForResult();
        }
        assertEquals(requestCode, started.requestCode);
        // Always forwards RESULT_OK; a cancel is acted out by passing a null answer intent.
        api.onActivityResult(activity, requestCode, Activity.RESULT_OK, answer);
        return await(result);
    }

    private static Intent twitter(String token) {
        // The extras stand for a Twitter sign-in result: token, secret, numeric user id 7 and
        // screen name.
        return new Intent().putExtra("tk", token).putExtra("ts", "secret").putExtra("user_id", 7L).putExtra("screen_name", "taro");
    }

    private static Intent facebook(String token) {
        return new Intent().putExtra("access_token", token).putExtra("user_id", "fb-user-1");
    }

    private Map<String, String> switchAccount(UserType type, String code, String pw) throws InterruptedException {
        DataBundle params = new DataBundle();
        params.putStringData(JPLoginManagerImpl.USER_TYPE_KEY, type.toString());
        params.putStringData(JPLoginManagerImpl.MIGRATE_CODE_KEY, code);
        params.putStringData(JPLoginManagerImpl.MIGRATE_CODE_PWD_KEY, pw);
        Map<String, String> result = new HashMap<String, String>();
        manager.resumeSwitchAccount(activity, params, intoResult(result));
        // A Facebook switch only finishes after its sign-in screen is answered, so the map is
        // returned unfilled and the caller passes it to `signIn`.
        return type == UserType.FACEBOOK_TYPE ? result : await(result);
    }

    @Test
    public void autoLoginFirstRunIsGuestAndTheDeviceKeepsItsAccount() throws Exception {
        Map<String, String> first = autoLogin();
        assertEquals("1", first.get("code"));
        for (String key : KEYS) {
            assertNotNull(key, first.get(key));
        }
        assertEquals("ANYNOMOUS_TYPE", first.get("userType"));
        // The sign in the result must equal the game token the server stored for this account.
        assertEquals(server.account(first.get("userId")).get("GAME_TOKEN"), first.get("sign"));
        assertEquals(SDKConfig.GAMECODE, first.get("gameCode"));
        assertEquals("googlePlay", first.get("channelId"));
        assertEquals("0", first.get("is_gp_bind"));
        assertTrue(api.sqSDKhasLogin());
        assertTrue(ShadowDialog.getLatestDialog() instanceof WelcomeDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Cached login, then a fresh install on the same device: the saved login id and the
        // device id both lead to the same account.
        assertEquals(first.get("userId"), autoLogin().get("userId"));
        // An empty login id and the null user type act out a fresh install; the device id alone
        // must then lead back to the same account.
        JPLoginDao.getInstance().setLoginId(activity, "");
        JPLoginDao.getInstance().setUserType(activity, UserType.NULL_TYPE);
        assertEquals(first.get("userId"), autoLogin().get("userId"));
        // All three logins used one server account.
        assertEquals(1, server.accountCount());
    }

    @Test
    public void noNetworkGives10001AndARefusedSignGivesTheServersMessage() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the login stops before any request, so the server counts 0 login
        // calls.
        shadowOf(cm).setActiveNetworkInfo(null);
        Map<String, String> offline = autoLogin();
        assertEquals("10001", offline.get("code"));
        assertEquals(activity.getString(ResourceUtils.getStringId(activity, "k1_network_error_notice")), offline.get("msg"));
        assertEquals(0, server.requests("login.example/direct_login"));

        shadowOf(cm).setActiveNetworkInfo(network);
        server.stop();
        // A server started with a different key refuses the login: code 0 with the server's "sign
        // error" message, and no session.
        server = RiverServer.start("another-key");
        Map<String, String> refused = autoLogin();
        assertEquals("0", refused.get("code"));
        assertEquals("sign error", refused.get("msg"));
        assertFalse(api.sqSDKhasLogin());
    }

    @Test
    public void googleAndTwitterLoginThroughTheirSignIn() throws Exception {
        Map<String, String> google = new HashMap<String, String>();
        api.sqSDKGoogleLogin(activity, into(google));
        signIn(google, GPLoginProxy.RC_SIGN_IN, new Intent().putExtra("server_auth_code", "code-1").putExtra("id_token", "g-user-1"));
        assertEquals("1", google.get("code"));
        assertEquals("GOOGLE_TYPE", google.get("userType"));
        assertEquals("1", google.get("is_gp_bind"));
        assertEquals(UserType.GOOGLE_TYPE, UserInformation.getInstance().getUserType());

        Map<String, String> twitter = new HashMap<String, String>();
        api.sqSDKTwitterLogin(activity, into(twitter));
        // 140 is the request code the Twitter sign-in screen is answered with throughout these
        // tests.
        signIn(twitter, 140, twitter("tw-token-1"));
        assertEquals("TWITTER_TYPE", twitter.get("userType"));
        assertEquals("1", twitter.get("is_tw_bind"));
        // The Twitter login gets a separate account from the Google one.
        assertNotEquals(google.get("userId"), twitter.get("userId"));

        // A cancelled Google sign-in is an error with its status code.
        Map<String, String> cancelled = new HashMap<String, String>();
        api.sqSDKGoogleLogin(activity, into(cancelled));
        // A null answer makes the Google sign-in fail, and the failure reports 12501 as its code.
        signIn(cancelled, GPLoginProxy.RC_SIGN_IN, null);
        assertEquals("12501", cancelled.get("code"));
    }

    @Test
    public void facebookLoginAndRecoveryFromExpiredTokens() throws Exception {
        Map<String, String> fb = switchAccount(UserType.FACEBOOK_TYPE, null, null);
        signIn(fb, LoginManager.LOGIN_REQUEST_CODE, facebook("fb-token-1"));
        // Results of the switch flow use the upper-case keys "USER_TYPE" and "UID", not the keys
        // of the auto-login result.
        assertEquals("FACEBOOK_TYPE", fb.get("USER_TYPE"));

        // Cached Facebook login with an expired token: 190, logout, sign in again, same account.
        server.expireToken("fb-token-1");
        Map<String, String> again = new HashMap<String, String>();
        // The expired cached token makes the auto-login open the Facebook sign-in again, and the
        // new token must reach the first account.
        api.sqSDKAutoLogin(activity, into(again));
        signIn(again, LoginManager.LOGIN_REQUEST_CODE, facebook("fb-token-2"));
        assertEquals("1", again.get("code"));
        assertEquals(fb.get("UID"), again.get("userId"));

        // Cached Twitter session with an expired token: 89, the session is dropped, sign in again.
        Map<String, String> tw = new HashMap<String, String>();
        api.sqSDKTwitterLogin(activity, into(tw));
        signIn(tw, 140, twitter("tw-token-1"));
        server.expireToken("tw-token-1");
        Map<String, String> twAgain = new HashMap<String, String>();
        api.sqSDKAutoLogin(activity, into(twAgain));
        signIn(twAgain, 140, twitter("tw-token-2"));
        assertEquals("TWITTER_TYPE", twAgain.get("userType"));
        // Three Twitter login calls: the first sign-in, the cached try with the expired token, and
        // the new sign-in.
        assertEquals(3, server.requests("login.example/twitter"));
    }

    @Test
    public void cachedPlatformLoginRefusedWithError1FallsBackToGuest() throws Exception {
        Intent googleUser = new Intent().putExtra("server_auth_code", "code-1").putExtra("id_token", "g-user-1");
        Map<String, String> google = new HashMap<String, String>();
        api.sqSDKGoogleLogin(activity, into(google));
        signIn(google, GPLoginProxy.RC_SIGN_IN, googleUser);
        Map<String, String> switched = new HashMap<String, String>();
        api.sqSDKSetSwitchAccountCallback(into(switched));
        // Unbinding Google switches the session to the guest account, and the switch callback
        // records which account that is.
        api.sqSDKUnbindPlatform(activity, UserType.GOOGLE_TYPE, (code, info) -> { });
        await(switched);
        api.sqSDKSetSwitchAccountCallback(null);

        // Another device still has the Google login cached: the server refuses it with
        // ERROR_CODE 1, and the login falls back to this device's guest account.
        JPLoginDao.getInstance().setUserType(activity, UserType.GOOGLE_TYPE);
        Map<String, String> cached = new HashMap<String, String>();
        api.sqSDKAutoLogin(activity, into(cached));
        signIn(cached, GPLoginProxy.RC_SIGN_IN, googleUser);
        assertEquals("1", cached.get("code"));
        assertEquals("ANYNOMOUS_TYPE", cached.get("userType"));
        // The fallback lands on the same guest account that the unbind switched to.
        assertEquals(switched.get("userId"), cached.get("userId"));
    }

    @Test
    public void migrateCodeLoginThenTheBindNoticeOnce() throws Exception {
        JPLoginDao.getInstance().setLoginId(activity, "device-b");
        String accountB = autoLogin().get("userId");
        // The server gives back the code in index 0 and its password in index 1.
        String[] code = server.issueMigrateCode(accountB);
        JPLoginDao.getInstance().setLoginId(activity, "device-a");
        assertNotEquals(accountB, autoLogin().get("userId"));

        // A wrong password is refused with code 0; the correct one returns account B as "UID".
        assertEquals("0", switchAccount(UserType.MIGRATE_CODE, code[0], "wrong").get("code"));
        Map<String, String> migrated = switchAccount(UserType.MIGRATE_CODE, code[0], code[1]);
        assertEquals(accountB, migrated.get("UID"));

        // The next launch: this device's guest login reaches account B, and the bind notice shows once.
        Map<String, String> next = autoLogin();
        assertEquals(accountB, next.get("userId"));
        assertEquals("ANYNOMOUS_TYPE", next.get("userType"));
        // The bind notice, an `MFDialog`, shows on the first launch after the migration; the next
        // auto-login shows the usual welcome dialog instead.
        assertTrue(ShadowDialog.getLatestDialog() instanceof MFDialog);
        autoLogin();
        assertTrue(ShadowDialog.getLatestDialog() instanceof WelcomeDialog);
    }

    @Test
    public void logoutClearsTheSessionAndThePlatformSession() throws Exception {
        Map<String, String> tw = new HashMap<String, String>();
        api.sqSDKTwitterLogin(activity, into(tw));
        signIn(tw, 140, twitter("tw-token-1"));
        Map<String, String> out = new HashMap<String, String>();
        manager.logout(activity, UserType.TWITTER_TYPE, intoResult(out));
        assertEquals("1", out.get("code"));
        assertFalse(api.sqSDKhasLogin());
        // Logout clears the session, the saved account and the Twitter session, so the next
        // auto-login falls back to a guest.
        assertFalse(manager.isAccountSaved(activity));
        assertNull(TwitterCore.getInstance().getSessionManager().getActiveSession());
        assertEquals("ANYNOMOUS_TYPE", autoLogin().get("userType"));
    }

    @Test
    public void protocolDialogWhileNotAgreedAndAgreementKept() {
        Dialog protocol = ShadowDialog.getLatestDialog();
        assertTrue(protocol instanceof MFDialog);
        assertTrue(protocol.isShowing());
        protocol.findViewById(ResourceUtils.getResourceId(activity, "btn_protocol")).performClick();
        // The agreement button opens a page whose URL ends in "#/item"; confirming then closes the
        // dialog and stores the agreement.
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("URL").endsWith("#/item"));
        protocol.findViewById(ResourceUtils.getResourceId(activity, "tv_confirm")).performClick();
        assertFalse(protocol.isShowing());
        assertTrue(JPLoginDao.getInstance().getAgreementState(activity));

        ShadowDialog.reset();
        api.sqSDKInit(activity, (code, info) -> { });
        // After a reset, a second init with the agreement stored shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void protocolDialogClosedWithBackIsARefusal() {
        // The agreement is stored first, so the check below shows that closing with back clears it
        // and does not merely leave it unset.
        JPLoginDao.getInstance().setAgreementState(activity, true);
        boolean[] refused = {false};
        new ProtocolDialog(activity, new DialogCallback() {
            @Override
            public void onConfirm() {
            }

            @Override
            public void onCancel() {
                refused[0] = true;
            }
        }).showDialog();
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(refused[0]);
        assertFalse(JPLoginDao.getInstance().getAgreementState(activity));
    }

    @Test
    public void loginStoreKeepsEachSavedAccountAndTheTypeOnANullType() {
        JPLoginDao dao = JPLoginDao.getInstance();
        // The password holds a comma, and re-adding the same name and password still leaves two
        // accounts in the store.
        dao.addAccountInfo(activity, "taro", "pw-1,a");
        dao.addAccountInfo(activity, "taro2", "pw");
        dao.addAccountInfo(activity, "taro", "pw-1,a");
        assertEquals(2, dao.getAllAccountInfo(activity).size());
        dao.deleteAccountInfo(activity, "taro");
        assertEquals(1, dao.getAllAccountInfo(activity).size());

        dao.setUserType(activity, UserType.GOOGLE_TYPE);
        // A profile update with a null type keeps the stored Google type.
        dao.updateUserProfileInApps(activity, null, new JSONObject());
        assertEquals(UserType.GOOGLE_TYPE.toString(), dao.getUserType(activity));
    }
}
