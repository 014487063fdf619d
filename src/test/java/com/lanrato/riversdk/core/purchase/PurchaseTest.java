/*
 * Tests in-app purchase through RiverSDKApi: the Google Play screen, the choice between Google
 * Play and third-party payment, and product detail lookup. @Before starts RiverServer, inits and
 * auto-logs in a guest, then clears results, so each test sees only its own callbacks; record
 * copies each callback's map, with its code, into results. buy starts a purchase, openScreen runs
 * the GooglePlayV3Activity it started, and await polls while moving the main looper's clock.
 * BillingClient.testPaid decides whether a purchase is paid, and @After resets it along with the
 * server and user information.
 */
package com.lanrato.riversdk.core.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;

import java.util.ArrayList;
import java.time.Duration;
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
import org.robolectric.shadows.ShadowDialog;

import server.RiverServer;

/** Purchase through RiverSDKApi: Google Play over the billing stand-in, the payment choice, product details. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private final RiverSDKApi api = RiverSDKApi.getInstance("jp37");
    private RiverServer server;
    private Activity activity;
    /**
     * Filled by record from init, login and purchase callbacks, in the order they arrive.
     */
    private final List<Map<String, String>> results = new ArrayList<>();

    @Before
    public void loggedIn() throws Exception {
        server = RiverServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        api.sqSDKInit(activity, this::record);
        api.sqSDKAutoLogin(activity, this::record);
        await(2);
        // Index 1 is the login answer, because init's answer comes first at index 0.
        assertEquals("1", results.get(1).get("code"));
        results.clear();
    }

    @After
    public void stop() {
        BillingClient.testPaid = false;
        server.stop();
        UserInformation.getInstance().resetUserInformation();
    }

    private void record(int code, Map<String, String> info) {
        // Copying keeps the stored result apart from the map the caller passed.
        Map<String, String> result = new HashMap<>(info);
        result.put("code", String.valueOf(code));
        results.add(result);
    }

    private void await(int n) throws InterruptedException {
        await(() -> results.size() >= n);
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // 10 s of wall time; each round moves the looper clock 10 ms and sleeps 10 ms so
        // background threads can progress.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    private void buy(String productId) {
        // The order id is cp- plus the product id, which the paid test expects back as cpOrderId.
        api.sqSDKInAppPurchase(activity, "r1", "Hero", "10", "s1", productId, "cp-" + productId, "note", this::record);
        // Idling runs the purchase steps posted to the main looper before the test looks for a
        // started screen or a dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the purchase screen the SDK started. */
    private GooglePlayV3Activity openScreen() {
        // Takes and removes the next started intent; the test fails here if it is not the purchase
        // screen.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GooglePlayV3Activity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(GooglePlayV3Activity.class, intent).setup().get();
    }

    /** Opens the purchase screen and waits for the game's result. */
    private Map<String, String> payOnScreen() throws InterruptedException {
        GooglePlayV3Activity screen = openScreen();
        await(1);
        // The screen is expected to be finishing once it has answered the game.
        assertTrue(screen.isFinishing());
        return results.get(0);
    }

    private View view(String id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Looks the id up by name in the newest dialog; null when no dialog was shown, which lets
        // await poll until one appears.
        return dialog == null ? null : dialog.findViewById(ResourceUtils.getResourceId(activity, id));
    }

    private void click(String id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unpaidPurchaseFailsWithTheStoreMessage() throws Exception {
        buy("jp37_gem_120");
        Map<String, String> result = payOnScreen();

        // -6 with the store's unpaid message: an order exists on the server, but nothing was
        // delivered.
        assertEquals("-6", result.get("code"));
        assertEquals("The payment was not completed (unpaid).", result.get("msg"));
        assertEquals(1, server.orderCount());
        assertEquals(0, server.deliveries().size());
    }

    @Test
    public void productTheStoreDoesNotSellIsNotFoundWithoutAnOrder() throws Exception {
        buy("jp37_gem_999");
        Map<String, String> result = payOnScreen();

        assertEquals("-4", result.get("code"));
        assertEquals("product not found: jp37_gem_999", result.get("msg"));
        // A product the store does not sell fails with -4 before any order is created.
        assertEquals(0, server.orderCount());
    }

    @Test
    public void paidPurchaseIsDeliveredOnce() throws Exception {
        BillingClient.testPaid = true;
        buy("jp37_gem_120");
        Map<String, String> result = payOnScreen();

        assertEquals("1", result.get("code"));
        assertEquals("jp37_gem_120", result.get("productId"));
        assertEquals(1, server.deliveries().size());
        String orderId = server.deliveries().get(0).get("orderId");
        assertEquals("delivered", server.order(orderId).get("status"));
        assertEquals("cp-jp37_gem_120", server.order(orderId).get("cpOrderId"));
    }

    @Test
    public void failedDeliveryIsResuppliedAfterTheUserConfirms() throws Exception {
        BillingClient.testPaid = true;
        // The first delivery callback is refused, so the paid purchase stops at the resupply
        // confirmation dialog.
        server.refuse("billing.example/google_play/callback", 1);
        buy("jp37_gem_120");
        openScreen();
        await(() -> view("tv_resupply_confirm") != null);
        assertEquals(0, server.deliveries().size());

        // Confirming retries the delivery; the game's success result and the single delivery
        // follow.
        click("tv_resupply_confirm");
        await(1);
        assertEquals("1", results.get(0).get("code"));
        assertEquals("jp37_gem_120", results.get(0).get("productId"));
        assertEquals(1, server.deliveries().size());
    }

    @Test
    public void openThirdPartyPaymentShowsTheChoice() throws Exception {
        server.setThirdPaymentOpen(true);
        buy("jp37_gem_120");   // the stored status was closed: straight to Google Play; the answer is kept
        assertEquals(GooglePlayV3Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Waits until the open status is stored, so the next buy shows the choice dialog.
        await(() -> new PurchaseDao().getThridPaymentStatus(activity));

        buy("jp37_gem_120");
        click("iv_close");
        assertEquals("-1", results.get(0).get("code"));
        assertEquals(activity.getString(ResourceUtils.getStringId(activity, "k1_sdk_cancel_text")), results.get(0).get("msg"));

        buy("jp37_gem_120");
        click("ll_google_play");
        assertEquals(GooglePlayV3Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        buy("jp37_gem_120");
        click("ll_third_payment");
        Intent recharge = shadowOf(activity).getNextStartedActivity();
        // Running the web page through its whole lifecycle to destroy closes it, which answers the
        // purchase.
        Robolectric.buildActivity(WebViewActivity.class, recharge).setup().pause().stop().destroy();
        // Index 1, because only the closed dialog answered before: the Google Play screens started
        // by the first and third buys are never run.
        assertEquals("20070", results.get(1).get("code"));
        assertEquals(activity.getString(ResourceUtils.getStringId(activity, "r1_thrid_payment_close")), results.get(1).get("msg"));
    }

    @Test
    public void skuDetails() throws Exception {
        // An empty list answers code 0 right away, with no waiting.
        api.sqSDKRequestGoogleSkuDetail(activity, new ArrayList<String>(), this::record);
        assertEquals("0", results.get(0).get("code"));
        assertEquals("the skuList is empty!", results.get(0).get("msg"));

        results.clear();
        api.sqSDKRequestGoogleSkuDetail(activity, Arrays.asList("jp37_gem_120", "jp37_gem_600", "jp37_gem_999"), this::record);
        await(1);
        assertEquals("1", results.get(0).get("code"));
        assertTrue(results.get(0).get("jp37_gem_120").contains("\"price_amount_micros\":120000000"));
        assertTrue(results.get(0).get("jp37_gem_600").contains("\"price_amount_micros\":600000000"));
        assertTrue(results.get(0).get("jp37_gem_600").contains("\"price_currency_code\":\"JPY\""));
        // Three entries: code plus the two known products; jp37_gem_999 gets none.
        assertEquals("the unknown id is left out", 3, results.get(0).size());
    }
}
