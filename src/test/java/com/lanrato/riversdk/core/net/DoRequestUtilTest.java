/*
 * Exercises DoRequestUtil's POST and synchronous GET against RiverServer, which the @Before and
 * @After methods start and stop around each test. loginParams builds a signed direct-login
 * request, send posts it and records the callback's outcome in a three-slot array, and await
 * drains the main looper until the thread slot is filled. The tests check which thread gets the
 * answer, the state of progress dialogs when requests overlap, how a refused request reaches
 * callbackError, and that GET parameters reach the server.
 */
package com.lanrato.riversdk.core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;

import com.lanrato.riversdk.common.encrypt.SignUtils;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.config.SDKConfig;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.RiverServer;

@RunWith(RobolectricTestRunner.class)
public class DoRequestUtilTest {

    /**
     * Requests to this host land on RiverServer, whose counters are keyed by host and path, as in
     * login.example/direct_login.
     */
    private static final String LOGIN_URL = "https://login.example/direct_login";

    private RiverServer server;

    @Before
    public void startServer() {
        server = RiverServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static Map<String, String> loginParams(String loginId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("loginId", loginId);
        params.put("gameCode", SDKConfig.GAMECODE);
        params.put("timeStamp", "1700000000000");
        // The signed text is loginId, game code, the fixed timestamp and the secret key
        // concatenated in that order; another order gives another signature.
        params.put("sign", SignUtils.sign(loginId + SDKConfig.GAMECODE + "1700000000000" + SDKConfig.SECRETKEY));
        return params;
    }

    /** Posts; the answer comes as [result or null, error or null, thread]. */
    private static Object[] send(Context context, Map<String, String> params, boolean showProgress) {
        // Slot 2 is written last in each callback, so a non-null thread means slot 0 or 1 is
        // already set.
        final Object[] answer = new Object[3];
        DoRequestUtil.getInstance().doPostRequest(context, LOGIN_URL, params, showProgress,
                new NetCallback<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject result) {
                        answer[0] = result;
                        answer[2] = Thread.currentThread();
                    }

                    @Override
                    public void callbackError(String error) {
                        // A null error becomes an empty string, so a failure still shows as a
                        // non-null slot 1.
                        answer[1] = error == null ? "" : error;
                        answer[2] = Thread.currentThread();
                    }
                });
        return answer;
    }

    /** Runs the main looper until the callback answers. */
    private static Object[] await(Object[] answer) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 s, before returning the array as it stands.
        for (int i = 0; i < 500 && answer[2] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer;
    }

    private static Object[] post(Map<String, String> params) throws InterruptedException {
        // Uses the application context with no progress dialog; the dialog test passes an Activity
        // instead.
        return await(send(RuntimeEnvironment.getApplication(), params, false));
    }

    @Test
    public void postReachesServerByItsHostAndAnswersOnMainThread() throws Exception {
        Object[] answer = post(loginParams("device-1"));

        JSONObject result = (JSONObject) answer[0];
        assertNotNull(result);
        assertEquals(1, result.getInt("result"));
        assertNotNull(result.getJSONObject("data").getString("UID"));
        // Success is delivered on the main looper's thread, which is why await idles that looper.
        assertEquals(Looper.getMainLooper().getThread(), answer[2]);
        assertEquals(1, server.requests("login.example/direct_login"));
    }

    @Test
    public void overlappingRequestsLeaveNoProgressDialogShown() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Both requests are sent before either is awaited, so they overlap.
        Object[] first = send(activity, loginParams("device-4"), true);
        Object[] second = send(activity, loginParams("device-5"), true);
        await(first);
        await(second);

        // Each request showed its own dialog, and none may still be showing after both answers.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void refusedRequestGoesToCallbackError() throws Exception {
        // Refuses one request on this path; its 503 status is expected in the error text, and no
        // account may be created.
        server.refuse("login.example/direct_login", 1);

        Object[] answer = post(loginParams("device-2"));

        assertEquals(null, answer[0]);
        assertTrue(((String) answer[1]).contains("503"));
        assertEquals(0, server.accountCount());
    }

    @Test
    public void syncGetCarriesParamsInQuery() throws Exception {
        // The synchronous call returns the OkHttp Response on the calling thread, so no looper
        // idling is needed.
        Response response = DoRequestUtil.getInstance().doGetRequestSync(LOGIN_URL, loginParams("device-3"));

        JSONObject result = new JSONObject(response.body().string());
        assertEquals(1, result.getInt("result"));
        // Result 1 and one created account show the query parameters reached the server.
        assertEquals(1, server.accountCount());
    }
}
