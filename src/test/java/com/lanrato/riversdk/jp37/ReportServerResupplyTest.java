/*
 * Drives the jp37 SDK against a local test server to check server reporting and the redelivery of
 * paid purchases that were never delivered. Each test starts logged in, and the results of every
 * SDK callback collect in one shared list. `payWithDeliveryRefused` and `failDeliveryAndResupply`
 * build a purchase whose deliveries the server refuses a set number of times. `leaveUndelivered`
 * then restarts the SDK so that the stored purchase is queued, and reporting a server with
 * `sqSDKReportServerCode` asks the player before it redelivers. `answer` waits for a resupply
 * dialog by its message text and presses a button, and the request counts on the server check how
 * many deliveries were tried.
 */
package com.lanrato.riversdk.jp37;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity;
import com.lanrato.riversdk.core.resupply.dao.ResupplyDao;
import com.lanrato.riversdk.core.resupply.plugin.ResupplyPlugin;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import server.RiverServer;

/** Report server (add_server, enter-server resupply prompt) and the background redelivery of undelivered purchases. */
@RunWith(RobolectricTestRunner.class)
public class ReportServerResupplyTest {
    /**
     * One shared SDK object for the jp37 game; the state it keeps between tests is reset in
     * `stop`.
     */
    private final RiverSDKApi api = RiverSDKApi.getInstance("jp37");
    /**
     * Every callback result in arrival order, with the callback code stored under the key "code";
     * tests clear it or count on its size.
     */
    private final List<Map<String, String>> results = new ArrayList<>();
    private RiverServer server;
    private Activity activity;

    @Before
    public void loggedIn() throws Exception {
        server = RiverServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Init and auto-login each report once through `record`, so the login result is expected
        // as the second entry.
        api.sqSDKInit(activity, this::record);
        api.sqSDKAutoLogin(activity, this::record);
        await(() -> results.size() >= 2);
        assertEquals("1", results.get(1).get("code"));
        results.clear();
    }

    @After
    public void stop() throws Exception {
        // The paid flag is static on the billing stub, so it is turned off here; otherwise a later
        // test would get payments it never asked for.
        BillingClient.testPaid = false;
        server.stop();
        UserInformation.getInstance().resetUserInformation();
        // A new process: the plug-in's memory caches and queue go with it.
        Field instance = ResupplyPlugin.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private void record(int code, Map<String, String> info) {
        // The info map is copied so that the code can be added without changing the map the SDK
        // passed in.
        Map<String, String> result = new HashMap<>(info);
        result.put("code", String.valueOf(code));
        results.add(result);
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // Polls for at most 10 seconds of wall time. It does not fail when time runs out, so the
        // assertions that follow catch a condition that never came true.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            // Advances the main looper's clock by 10 ms and then sleeps for real, so that both
            // delayed main-thread tasks and SDK background threads can move forward.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    private static boolean tracked(String value) {
        // Looks for a custom_sdk_func event that the analytics logger wrote under the
        // FirebaseAnalytics tag and whose text contains the value.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(l -> l.msg.startsWith("event custom_sdk_func ") && l.msg.contains(value));
    }

    /** Waits for the resupply dialog with this message and presses one of its buttons. */
    private void answer(String message, String button) throws InterruptedException {
        // Turns the resource name into the text shown on screen, because the dialog is matched by
        // the words it displays.
        String text = activity.getString(ResourceUtils.getStringId(activity, message));
        await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only the newest dialog is checked, so an older dialog that is still open but shows
            // another message does not count.
            TextView view = dialog == null ? null : dialog.findViewById(ResourceUtils.getResourceId(activity, "tv_resupply_message"));
            return view != null && dialog.isShowing() && text.equals(view.getText().toString());
        });
        // The button is looked up by its resource name in the same newest dialog, and idling
        // afterwards lets the click handlers finish before the caller goes on.
        ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getResourceId(activity, button)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reportServerKeepsRoleInSessionAndOnServer() throws Exception {
        // The session holds the role right after the call, while the analytics event and the
        // server update are awaited because they arrive later.
        api.sqSDKReportServerCode(activity, "s9", "r9", "Hero");

        UserInformation user = UserInformation.getInstance();
        assertEquals(Arrays.asList("s9", "r9", "Hero"), Arrays.asList(user.getServerId(), user.getRoleId(), user.getRoleName()));
        String event = "event custom_sdk_func {action=add_server, roleId=r9, roleName=Hero, serverId=s9}";
        await(() -> ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.equals(event)));
        Map<String, String> account = server.account(user.getUserId());
        assertEquals(Arrays.asList("s9", "r9", "Hero"), Arrays.asList(account.get("serverId"), account.get("roleId"), account.get("roleName")));
    }

    @Test
    public void reportServerFailureIsTrackedAndTheSessionKept() throws Exception {
        // With the server stopped, the role is still kept in the session, and the failure event is
        // expected with error code 10001.
        server.stop();
        api.sqSDKReportServerCode(activity, "s9", "r9", "Hero");

        assertEquals("s9", UserInformation.getInstance().getServerId());
        await(() -> ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(l -> l.msg.startsWith("event custom_sdk_func {action=add_server_failed, errorCode=10001,")));
    }

    /** A paid purchase whose first {@code refused} deliveries are refused; returns its purchase screen. */
    private GooglePlayV3Activity payWithDeliveryRefused(int refused) {
        BillingClient.testPaid = true;
        // The server refuses that many of the first requests to the Google Play callback path;
        // each delivery try is one such request.
        server.refuse("billing.example/google_play/callback", refused);
        api.sqSDKInAppPurchase(activity, "r1", "Hero", "10", "s1", "jp37_gem_120", "cp-1", "note", this::record);
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records the purchase screen the SDK asked for, so the test builds that
        // activity itself from the recorded intent.
        return Robolectric.buildActivity(GooglePlayV3Activity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    /**
     * A paid purchase whose delivery and the three tries of the resupply the user confirms are
     * refused; the failure dialog is answered with the given button.
     */
    private GooglePlayV3Activity failDeliveryAndResupply(String remindButton) throws Exception {
        // Four refusals cover the first delivery plus three resupply tries, so the purchase stays
        // undelivered.
        GooglePlayV3Activity screen = payWithDeliveryRefused(4);
        answer("r1_resupply_ask", "tv_resupply_confirm");
        answer("r1_resupply_failed", remindButton);
        await(() -> results.size() >= 1);
        assertNotEquals("1", results.get(0).get("code"));
        assertEquals(0, server.deliveries().size());
        // The purchase stages and the failure reach the trackers.
        assertTrue(tracked("stage=deliver_end") && tracked("action=purchase_failed"));
        return screen;
    }

    @Test
    public void cancelledResupplyQuestionEndsThePurchaseAndKeepsItStored() throws Exception {
        GooglePlayV3Activity screen = payWithDeliveryRefused(1);
        answer("r1_resupply_ask", "tv_resupply_cancel");
        await(() -> results.size() >= 1);
        // The pause and the extra idle give any second callback time to arrive, so the size check
        // below shows that exactly one result came.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        assertEquals("20050", results.get(0).get("code"));
        assertTrue(screen.isFinishing());
        // Cancelling ends the purchase with 20050 but keeps the paid purchase as a stored row,
        // ready for a later redelivery.
        assertEquals(1, new ResupplyDao(activity).getAllStorePurchaseData().size());
    }

    private ResupplyDao leaveUndelivered() throws Exception {
        failDeliveryAndResupply("tv_resupply_cancel");
        ResupplyDao dao = new ResupplyDao(activity);
        assertEquals(1, dao.getAllStorePurchaseData().size());
        // Next start: ResupplyPlugin.init queues the stored purchase in the background.
        api.sqSDKInit(activity, null);
        Thread.sleep(300);
        return dao;
    }

    @Test
    public void failedResupplyOffersContactSupport() throws Exception {
        // Confirming the failure dialog opens the contact-support web page from the purchase
        // screen.
        GooglePlayV3Activity screen = failDeliveryAndResupply("tv_resupply_confirm");
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
    }

    @Test
    public void undeliveredPurchaseIsRedeliveredAfterTheEnterServerPrompt() throws Exception {
        ResupplyDao dao = leaveUndelivered();
        api.sqSDKReportServerCode(activity, "s1", "r1", "Hero");
        answer("r1_resupply_enter_server", "tv_resupply_confirm");

        await(() -> dao.getAllStorePurchaseData().isEmpty());
        assertEquals(1, server.deliveries().size());
        // Five requests in all: four refused ones while paying, then the one accepted redelivery.
        assertEquals(5, server.requests("billing.example/google_play/callback"));
        assertEquals(0, dao.getOrderInfos(15).size());
    }

    @Test
    public void redeliveryRefusedTwiceKeepsTheRowsAndLeavesTheQueue() throws Exception {
        ResupplyDao dao = leaveUndelivered();
        // The next two requests are refused as well, that is requests five and six.
        server.refuse("billing.example/google_play/callback", 2);
        api.sqSDKReportServerCode(activity, "s1", "r1", "Hero");
        answer("r1_resupply_enter_server", "tv_resupply_confirm");

        await(() -> server.requests("billing.example/google_play/callback") >= 6);
        Thread.sleep(200);
        // After the extra wait the count is still 6, which shows the redelivery stopped after its
        // two tries and did not start a third.
        assertEquals(6, server.requests("billing.example/google_play/callback"));
        assertEquals(1, dao.getAllStorePurchaseData().size());
        // Nothing is queued any more, so entering a server asks nothing.
        api.sqSDKReportServerCode(activity, "s1", "r1", "Hero");
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is still the prompt answered earlier, now closed, so no new prompt was
        // shown.
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loginQueuesThePurchaseTheStoreKeptUnconsumed() throws Exception {
        BillingClient.testPaid = true;
        api.sqSDKInAppPurchase(activity, "r1", "Hero", "10", "s1", "jp37_gem_120", "cp-1", "note", this::record);
        shadowOf(Looper.getMainLooper()).idle();
        // `create()` only, not the full setup, so that the screen can be torn down before the
        // store's answer is handled.
        ActivityController<GooglePlayV3Activity> screen = Robolectric.buildActivity(GooglePlayV3Activity.class,
                shadowOf(activity).getNextStartedActivity()).create();
        // The game is closed once the store has taken the payment, before its answer reaches the SDK.
        BillingClient store = BillingClient.newBuilder(activity).build();
        // Runs main-thread tasks one at a time until the billing stub lists the purchase, for at
        // most 1000 passes of about 5 ms each.
        for (int i = 0; i < 1000 && store.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(5);
        }
        // Destroying the screen at this point stands for the game closing. The row count of 0
        // below shows that the SDK never stored this purchase.
        screen.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        ResupplyDao dao = new ResupplyDao(activity);
        assertEquals(0, dao.getAllStorePurchaseData().size());

        // The next login consumes the purchase and queues it; entering a server delivers it.
        api.sqSDKAutoLogin(activity, this::record);
        // The login must consume the store's purchase, so the query comes back empty, and store
        // exactly one row with consume status 1.
        await(() -> store.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().isEmpty()
                && dao.getAllStorePurchaseData().size() == 1 && dao.getAllStorePurchaseData().get(0).getConsumeStatus() == 1);
        // Nothing is delivered until a server is reported and its prompt is confirmed.
        assertEquals(0, server.deliveries().size());
        api.sqSDKReportServerCode(activity, "s1", "r1", "Hero");
        answer("r1_resupply_enter_server", "tv_resupply_confirm");
        await(() -> dao.getAllStorePurchaseData().isEmpty());
        assertEquals(1, server.deliveries().size());
    }
}
