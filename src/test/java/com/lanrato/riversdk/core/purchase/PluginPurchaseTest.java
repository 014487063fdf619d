/*
 * Drives a purchase from ExampleGameActivity through River37JapanWrapper to the
 * GooglePlayV3Activity purchase screen, then checks what the game and RiverServer received. pay
 * builds an order map, waits for the screen's intent, runs that screen and returns the first new
 * entry in game.results. @After restores the static billing flag, the default locale and the user
 * information, which are shared beyond one test.
 */
package com.lanrato.riversdk.core.purchase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity;
import com.peltetra.framework.River37JapanWrapper;
import com.peltetra.game.ExampleGameActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.RiverServer;

/** The example game pays through the pay plug-in: framework order, then the SDK purchase. */
@RunWith(RobolectricTestRunner.class)
public class PluginPurchaseTest {
    private RiverServer server;
    private ExampleGameActivity game;
    /**
     * Default locale taken when the test object is made, restored after the test switches to
     * GERMANY.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void stop() {
        // testPaid is static on BillingClient, so it is reset for later tests.
        BillingClient.testPaid = false;
        Locale.setDefault(locale);
        server.stop();
        UserInformation.getInstance().resetUserInformation();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 15 s, moving the main looper's clock 10 ms per round; on time-out it returns
        // quietly and the next assertion fails instead.
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    private String pay(String count) throws Exception {
        Map<String, String> order = new HashMap<>();
        order.put("Product_Id", "jp37_gem_120");
        order.put("Product_Name", "120 gems");
        order.put("Product_Price", "1.5");
        order.put("Product_Count", count);
        order.put("Role_Id", "r1");
        order.put("Role_Name", "Hero");
        order.put("Role_Level", "10");
        order.put("Server_Id", "s1");
        // Count before paying, so the payment's answer is the entry at this index.
        int before = game.results.size();
        game.pay(order);
        Intent[] screen = new Intent[1];
        // The lambda keeps the intent it found, since getNextStartedActivity removes it from the
        // queue and a second call would not see it again.
        await(() -> (screen[0] = shadowOf(game).getNextStartedActivity()) != null);
        assertEquals(GooglePlayV3Activity.class.getName(), screen[0].getComponent().getClassName());
        Robolectric.buildActivity(GooglePlayV3Activity.class, screen[0]).setup();
        await(() -> game.results.size() > before);
        return game.results.get(before);
    }

    @Test
    public void payGivesTheGameOneWhenUnpaidAndZeroWhenPaidUnderACommaDecimalLocale() throws Exception {
        server = RiverServer.start();
        Field wrapper = River37JapanWrapper.class.getDeclaredField("mInstance");
        wrapper.setAccessible(true);
        // Sets the private static mInstance to null through reflection, so no earlier wrapper
        // instance carries into this test.
        wrapper.set(null, null);
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        await(() -> !game.results.isEmpty());

        // Unpaid by default: the game gets 1 and nothing is delivered.
        assertEquals("pay 1 pay failed", pay("1"));
        assertEquals(0, server.deliveries().size());

        BillingClient.testPaid = true;
        Locale.setDefault(Locale.GERMANY);
        // Under the German locale the price 1.5 is still expected as 1.50 with a dot, and count 0
        // is expected as 1 in the framework order.
        assertEquals("pay 0 pay success", pay("0"));
        // The delivery's orderId leads to the SDK order, whose cpOrderId leads to the framework
        // order.
        Map<String, String> sdkOrder = server.order(server.deliveries().get(0).get("orderId"));
        Map<String, String> frameworkOrder = server.order(sdkOrder.get("cpOrderId"));
        assertEquals("1.50", frameworkOrder.get("price"));
        assertEquals("1", frameworkOrder.get("product_count"));
        assertEquals("", frameworkOrder.get("ext"));
    }
}
