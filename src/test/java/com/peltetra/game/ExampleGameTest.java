/*
 * Runs the example game activity under Robolectric against a local RiverServer. The game records
 * each callback in `results` as "action code message". Each game is built after the wrapper
 * singleton is cleared, and `await` pumps the main looper until enough results arrive. The tests
 * cover the init result and the plug-in registry, and lifecycle calls reaching AppEventsLogger.
 * They also cover pay failures for no network and a missing role id, and first-run events not
 * being sent again by a second game in the same install.
 */
package com.peltetra.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.facebook.appevents.AppEventsLogger;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import com.peltetra.framework.InterfaceIAP;
import com.peltetra.framework.River37JapanWrapper;
import com.peltetra.framework.ShareRiver37Japan;
import com.peltetra.framework.controller.impl.RSDKPlatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.RiverServer;

/** The start (README): the example game under Robolectric, printing every result it receives. */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameTest {
    /**
     * The controller is kept so lifecycle tests can pause and resume the same activity.
     */
    private ActivityController<ExampleGameActivity> controller;
    private ExampleGameActivity game;
    private RiverServer server;

    @Before
    public void startGame() throws Exception {
        // The server starts before the game, because game init contacts it.
        server = RiverServer.start();
        newGame();
    }

    private void newGame() throws Exception {
        Field wrapper = River37JapanWrapper.class.getDeclaredField("mInstance");
        wrapper.setAccessible(true);
        // Clearing `mInstance` makes every `newGame` call build a new, logged-out wrapper.
        wrapper.set(null, null);
        // `setup()` runs create, start and resume, so the game begins its init straight away.
        controller = Robolectric.buildActivity(ExampleGameActivity.class).setup();
        game = controller.get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the game has n results. */
    private void await(int n) throws InterruptedException {
        // Polls for up to 15 seconds; on timeout it returns, and the index lookup or assertion
        // that follows fails.
        for (long end = System.currentTimeMillis() + 15000; game.results.size() < n && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void start() throws Exception {
        await(1);
        // Init success is always the first entry, which is why pay tests look at index 1.
        assertEquals("pay 5 init success", game.results.get(0));
        // The platform registry maps id "210" to the share plug-in and "110" to a pay plug-in that
        // reports the same id.
        assertTrue(RSDKPlatform.getInstance().getPlugin("210") instanceof ShareRiver37Japan);
        assertEquals("110", ((InterfaceIAP) RSDKPlatform.getInstance().getPlugin("110")).getPluginId());
    }

    @Test
    public void lifecycleReachesTheSdk() {
        controller.pause();
        // Pausing the activity has to reach the SDK, which deactivates the Facebook event logger;
        // resuming turns it back on.
        assertFalse(AppEventsLogger.isActive());
        controller.resume();
        assertTrue(AppEventsLogger.isActive());
    }

    private static Map<String, String> order() {
        Map<String, String> order = new HashMap<>();
        order.put("Product_Id", "jp37_gem_120");
        order.put("Product_Name", "120 gems");
        order.put("Product_Price", "1.5");
        // Count 2, unlike the login test's 1; no assertion here depends on it.
        order.put("Product_Count", "2");
        order.put("Role_Id", "r1");
        order.put("Role_Name", "Hero");
        order.put("Role_Level", "10");
        order.put("Server_Id", "s1");
        return order;
    }

    @Test
    public void payWithoutNetworkGives3() throws Exception {
        await(1);
        // A null active network makes the pay path see no connection.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        game.pay(order());
        await(2);
        // Only the code is checked: "pay 3 …" is split on spaces, and the token at index 1 parses
        // to 3.
        assertEquals(3, Integer.parseInt(game.results.get(1).split(" ")[1]));
    }

    @Test
    public void payWithoutRoleIdGives4AfterLogin() throws Exception {
        await(1);
        Map<String, String> order = order();
        // Removing `Role_Id` makes the order incomplete, so pay reports code 4, "something is
        // null".
        order.remove("Role_Id");
        game.pay(order);
        await(2);
        assertEquals("pay 4 something is null", game.results.get(1));
        // Login still happens before validation fails, but no order reaches the server.
        assertTrue(River37JapanWrapper.getInstance().isLogined());
        assertEquals(0, server.orderCount());
    }

    @Test
    public void firstRunEventsAreSentOncePerInstall() throws Exception {
        await(1);
        // The first game reports "custom_loss" during init.
        assertTrue(RiverDataMonitor.getInstance().hasReportedEvent("custom_loss"));
        final List<Object> again = new ArrayList<>();
        RiverDataMonitor.getInstance().registerTrackEventListener((name, values) -> {
            if (name.equals("custom_loss")) again.add(values.get("action"));
        });
        // A second game in the same test shares the install's stored state. The listener
        // registered above would catch any repeat, so an empty list shows the event is sent only
        // once.
        newGame();
        await(1);
        assertEquals("pay 5 init success", game.results.get(0));
        assertEquals(0, again.size());
    }
}
