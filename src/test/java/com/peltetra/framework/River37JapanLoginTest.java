/*
 * Checks that a pay call on a logged-out game first logs in and then places its order. It drives
 * the example game activity under Robolectric against a local RiverServer. The wrapper singleton
 * is cleared by reflection before the activity is built, so setup creates a fresh, logged-out
 * instance. The test waits for the init result, sends one order, and then pumps the main looper
 * until the server has recorded it. The `finally` block stops the server and resets the user
 * information singleton, so login state does not leak into later tests.
 */
package com.peltetra.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanrato.riversdk.core.model.UserInformation;
import com.peltetra.game.ExampleGameActivity;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.RiverServer;

@RunWith(RobolectricTestRunner.class)
public class River37JapanLoginTest {

    /**
     * Makes up to 750 rounds of running queued main-looper tasks and sleeping 20 ms, about 15
     * seconds in all, and stops as soon as `done` holds. On timeout it returns silently, so the
     * next assertion reports the failure.
     */
    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 750 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void payOnALoggedOutGameLogsInThroughTheSdkAndTheFrameworkThenOrders() throws Exception {
        RiverServer server = RiverServer.start();
        try {
            Field wrapperInstance = River37JapanWrapper.class.getDeclaredField("mInstance");
            wrapperInstance.setAccessible(true);
            // Clearing the static `mInstance` makes the activity's setup build a new wrapper
            // instead of reusing one left logged in by an earlier test.
            wrapperInstance.set(null, null);
            ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
            // The first entry in `results` is the game's init callback, so pay is only sent once
            // init has finished.
            idleUntil(() -> !game.results.isEmpty());
            River37JapanWrapper wrapper = River37JapanWrapper.getInstance();
            assertFalse(wrapper.isLogined());

            Map<String, String> order = new HashMap<String, String>();
            order.put("Product_Id", "jp37_gem_120");
            order.put("Product_Name", "120 gems");
            order.put("Product_Price", "1.5");
            order.put("Product_Count", "1");
            order.put("Role_Id", "r1");
            order.put("Role_Name", "Hero");
            order.put("Role_Level", "10");
            order.put("Server_Id", "s1");
            game.pay(order);
            // Waiting on the server rather than on `results` proves that login, then ordering,
            // really reached the server.
            idleUntil(() -> server.orderCount() > 0);

            assertTrue(wrapper.isLogined());
            assertEquals(1, server.orderCount());
            assertEquals("river37japan_", wrapper.getUserIDPrefix());
            // Ties the user id to the prefix: it must start with the prefix from the line above,
            // followed by "RS".
            assertTrue(wrapper.getUserIDWithPrefix().startsWith("river37japan_RS"));
            assertEquals("1", wrapper.getLoginUserType());
            assertFalse(wrapper.isBindAccount());
        } finally {
            server.stop();
            // Resets the SDK's user singleton even when an assertion fails, so the next test
            // starts logged out.
            UserInformation.getInstance().resetUserInformation();
        }
    }
}
