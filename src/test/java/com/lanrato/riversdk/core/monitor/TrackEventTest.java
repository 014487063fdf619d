package com.lanrato.riversdk.core.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lanrato.riversdk.core.RiverSDKApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TrackEventTest {

    private final RiverSDKApi api = RiverSDKApi.getInstance("jp37");

    @Before
    public void init() {
        api.sqSDKInit(Robolectric.buildActivity(Activity.class).setup().get(), null);
    }

    private static List<String> events(String tracker, String eventName) {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tracker)) {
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
        String appsFlyer = events("AppsFlyerLib", "custom_loss").get(0);
        assertTrue(appsFlyer, appsFlyer.contains("action=launchgame_new_firsttime") && appsFlyer.contains("value=1"));
    }

    @Test
    public void dollarEventRepeatsPerBaseOnlyWhileRemoteConfigTurnsItOn() throws Exception {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        config.setDefaults(Collections.<String, Object>singletonMap("condition_event",
                "{\"dollarEvent\":{\"isWork\":\"0\",\"base\":\"2\"}}"));
        RiverDataMonitor.getInstance().trackNDollars(4.99f);
        assertEquals(0, events("FirebaseAnalytics", "custom_one_dollar").size());

        // ceil(4.99 / 2) = 3 reports, sent off the caller's thread.
        config.setDefaults(Collections.<String, Object>singletonMap("condition_event",
                "{\"dollarEvent\":{\"isWork\":\"1\",\"base\":\"2\"}}"));
        RiverDataMonitor.getInstance().trackNDollars(4.99f);
        for (int i = 0; i < 200 && events("AppsFlyerLib", "custom_one_dollar").size() < 3; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(50);
        assertEquals(3, events("AppsFlyerLib", "custom_one_dollar").size());
        assertEquals(3, events("FirebaseAnalytics", "custom_one_dollar").size());
    }
}
