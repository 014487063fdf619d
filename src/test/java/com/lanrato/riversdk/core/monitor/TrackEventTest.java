/*
 * Checks that SDK event tracking reaches the AppsFlyer and Firebase Analytics trackers, read back
 * from Robolectric's ShadowLog under their tags. events keeps a tag's messages that start with
 * "event <name> ", so each test can count or compare exact tracked events. The dollar test changes
 * the remote config defaults to turn the one-dollar event off and on. The play-time test advances
 * the main looper's clock to check reporting every 180 s in the foreground.
 */
package com.lanrato.riversdk.core.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lanrato.riversdk.core.RiverSDKApi;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TrackEventTest {

    private final RiverSDKApi api = RiverSDKApi.getInstance("jp37");

    @Before
    public void init() {
        // Runs before each test so each starts from an initialised api; the null callback means
        // the init result is not checked here.
        api.sqSDKInit(Robolectric.buildActivity(Activity.class).setup().get(), null);
    }

    private static List<String> events(String tracker, String eventName) {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tracker)) {
            // The trailing space stops a name from matching a longer one with the same start, such
            // as custom_one against custom_one_dollar.
            if (item.msg.startsWith("event " + eventName + " ")) {
                events.add(item.msg);
            }
        }
        return events;
    }

    @Test
    public void gameEventReachesAppsFlyerAndFirebase() {
        api.sqSDKTrackGameEvent("custom_loss", "launchgame_new_firsttime", "1");

        assertEquals(Collections.singletonList("event custom_loss {action=launchgame_new_firsttime, value=1}"),
                events("FirebaseAnalytics", "custom_loss"));
        // get(0) fails the test with an exception if AppsFlyer logged no such event; its line is
        // then matched by parts rather than as a whole.
        String appsFlyer = events("AppsFlyerLib", "custom_loss").get(0);
        assertTrue(appsFlyer, appsFlyer.contains("action=launchgame_new_firsttime") && appsFlyer.contains("value=1"));
    }

    @Test
    public void dollarEventRepeatsPerBaseOnlyWhileRemoteConfigTurnsItOn() throws Exception {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        config.setDefaults(Collections.<String, Object>singletonMap("condition_event",
                "{\"dollarEvent\":{\"isWork\":\"0\",\"base\":\"2\"}}"));
        // With isWork 0, 4.99 dollars logs no one-dollar event.
        RiverDataMonitor.getInstance().trackNDollars(4.99f);
        assertEquals(0, events("FirebaseAnalytics", "custom_one_dollar").size());

        // ceil(4.99 / 2) = 3 reports, sent off the caller's thread.
        config.setDefaults(Collections.<String, Object>singletonMap("condition_event",
                "{\"dollarEvent\":{\"isWork\":\"1\",\"base\":\"2\"}}"));
        RiverDataMonitor.getInstance().trackNDollars(4.99f);
        // Polls up to 200 times 10 ms for the reports sent off the caller's thread; the further 50
        // ms sleep lets any surplus fourth report show up before the counts are checked.
        for (int i = 0; i < 200 && events("AppsFlyerLib", "custom_one_dollar").size() < 3; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(50);
        assertEquals(3, events("AppsFlyerLib", "custom_one_dollar").size());
        assertEquals(3, events("FirebaseAnalytics", "custom_one_dollar").size());
    }

    private static void elapse(long seconds) throws InterruptedException {
        // idleFor moves the paused main looper's clock forward by the given seconds and runs tasks
        // due in that span; the sleep gives work on other threads time to log.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        Thread.sleep(200);
    }

    private static long playTimeReports() {
        // Counts only custom_sdk_statistics lines carrying play_time, apart from the
        // app_background entries of the same event.
        return events("FirebaseAnalytics", "custom_sdk_statistics").stream().filter(e -> e.contains("play_time")).count();
    }

    @Test
    @Config(instrumentedPackages = "com.lanrato.riversdk.core.monitor")
    public void playTimeIsReportedEvery180SecondsInTheForegroundOnly() throws Exception {
        // A new process (its own sandbox, whose clock the monitor reads) whose game Activity
        // starts after the SDK init.
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).create();
        api.sqSDKInit(game.get(), null);
        game.start().resume();
        // 179 s is one second short of the 180 s period, so nothing is reported; 2 more seconds
        // pass the mark and give the first report at 181 s.
        elapse(179);
        assertEquals(0, playTimeReports());
        elapse(2);
        assertEquals(1, playTimeReports());

        game.pause().stop();
        // 400 s in the background would hold two periods, yet the count stays at 1, and leaving
        // logs one app_background entry.
        elapse(400);
        assertEquals(1, playTimeReports());
        assertEquals(1, events("FirebaseAnalytics", "custom_sdk_statistics").stream().filter(e -> e.contains("app_background")).count());

        // Back for 10 s, away again and back: the time away counts for nothing.
        game.restart().resume();
        elapse(10);
        game.pause().stop().restart().resume();
        // 10 s before the short trip away plus these 160 s make 170 s, below 180; the next 10 s
        // reach 180 and give the second report.
        elapse(160);
        assertEquals(1, playTimeReports());
        elapse(10);
        assertEquals(2, playTimeReports());
    }
}
