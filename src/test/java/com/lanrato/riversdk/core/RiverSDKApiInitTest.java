/*
 * Runs the jp37 RiverSDKApi under Robolectric through init, lifecycle forwarding, deep-link
 * detection, install reporting and language choice. Each test launches a plain Activity and calls
 * sqSDKInit through init, which gathers the callback's map and code into one map. Further api
 * calls follow, and the tests check shared objects such as UserInformation and ADManager. Waiting
 * for asynchronous work goes through idleUntil, which alternates short sleeps with draining the
 * main looper, because tasks posted there run only when it is idled. The install test uses
 * RiverServer to refuse and count requests.
 */
package com.lanrato.riversdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.ad.sdk.ADManager;
import com.lanrato.riversdk.core.model.UserInformation;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.RiverServer;

@RunWith(RobolectricTestRunner.class)
public class RiverSDKApiInitTest {

    /**
     * Obtained with the "jp37" code, which init reports back as ptCode and inside pid.
     */
    private final RiverSDKApi api = RiverSDKApi.getInstance("jp37");

    private Activity launch(Intent intent) {
        // setup() drives the Activity through create, start and resume, so the Activity comes back
        // resumed; a null intent gives a launch without data.
        return Robolectric.buildActivity(Activity.class, intent).setup().get();
    }

    /** Runs the main looper until the condition holds or 10 s pass. */
    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 50 ms, so the wait ends after about 10 s even when the condition
        // never holds, and the caller's next assertion reports the failure.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            // Idling runs what was posted to the main looper since the last round; without it
            // those tasks would never run.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper for a second, so a request that should not come would arrive. */
    private static void settle() throws InterruptedException {
        // The anonymous supplier fixes its deadline when it is created, so it turns true a second
        // later and idleUntil stops after about 20 rounds of 50 ms.
        idleUntil(new BooleanSupplier() {
            private final long end = System.currentTimeMillis() + 1000;

            @Override
            public boolean getAsBoolean() {
                return System.currentTimeMillis() > end;
            }
        });
    }

    private Map<String, String> init(Activity activity) {
        final Map<String, String> result = new HashMap<String, String>();
        // The tests read the map right after init returns without idling, so they rely on the init
        // callback having already run.
        api.sqSDKInit(activity, (code, info) -> {
            // Info is copied first and code last, so a "code" key inside info is overwritten by
            // the callback's code.
            result.putAll(info);
            result.put("code", String.valueOf(code));
        });
        return result;
    }

    @Test
    public void initCallsBackWithConfigAndManifestValues() {
        Map<String, String> result = init(launch(null));

        // Code 1, with values from config and manifest; pid is ptCode and device joined by an
        // underscore: jp37 + _ + android.
        assertEquals("1", result.get("code"));
        assertEquals("com.jp.beauty", result.get("packageName"));
        assertEquals("1001", result.get("gid"));
        assertEquals("jp37", result.get("ptCode"));
        assertEquals("android", result.get("device"));
        assertEquals("jp37_android", result.get("pid"));
        assertFalse(api.sqSDKhasLogin());
    }

    @Test
    public void lifecycleRunsThroughAdPlugin() {
        Activity activity = launch(null);
        init(activity);

        api.onCreate(activity);
        api.onStart(activity);
        api.onResume(activity);
        // ADManager keeps the last lifecycle event it received, so reading it after onResume and
        // onDestroy shows the api forwarded those calls.
        assertEquals("onResume", ADManager.getInstance().getLastEvent());
        api.onPause(activity);
        api.onStop(activity);
        api.onRestart(activity);
        api.onActivityResult(activity, 1, Activity.RESULT_OK, null);
        api.onDestroy(activity);
        assertEquals("onDestroy", ADManager.getInstance().getLastEvent());
        // onResume after onDestroy reloads the cleared SDKInformation.
        api.onResume(activity);
    }

    @Test
    public void launchIntentSetsDeepLinkSource() {
        // A VIEW intent with this URL is expected to set deep-link flag 2 and keep the full URL.
        Activity google = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/game?id=1")));
        init(google);
        api.onCreate(google);
        assertEquals(2, UserInformation.getInstance().getDeeplinkFlag());
        assertEquals("https://www.google.com/game?id=1", UserInformation.getInstance().getDeepLinkURL());

        // A Facebook app link (Bolts al_applink_data) wins over the "google" text in its data.
        Intent appLink = new Intent(Intent.ACTION_VIEW, Uri.parse("https://fb.me/google"));
        Bundle appLinkData = new Bundle();
        appLinkData.putString("target_url", "https://game.example/target");
        appLink.putExtra("al_applink_data", appLinkData);
        Activity facebook = launch(appLink);
        api.onCreate(facebook);
        // Flag 1 marks the app-link source; UserInformation is shared, so this second launch
        // overwrites the first launch's flag.
        assertEquals(1, UserInformation.getInstance().getDeeplinkFlag());
    }

    @Test
    public void installReportIsSentOnEveryLaunch() throws InterruptedException {
        final RiverServer server = RiverServer.start();
        try {
            // Each launch reports. The first launch's first attempt is refused and retried; first-run
            // is 1 until one report succeeds.
            server.refuse("track.example/install", 1);
            for (int launch = 1; launch <= 3; launch++) {
                // Copied into an effectively final local so the lambda below can read it.
                final int reports = launch;
                Activity activity = launch(null);
                init(activity);
                api.onCreate(activity);
                assertEquals(launch == 1 ? 1 : 0, UserInformation.getInstance().getFirstRunFlag());
                idleUntil(() -> server.installReports().size() == reports);
            }
            // Another second of idling lets any late extra report arrive before the counts are
            // taken.
            settle();
            assertEquals(3, server.installReports().size());
            // Four requests against three reports: one refused attempt plus one accepted request
            // for each of the three launches.
            assertEquals(4, server.requests("track.example/install"));
            Map<String, String> report = server.installReports().get(0);
            assertEquals("1001", report.get("gameId"));
            assertEquals("com.jp.beauty", report.get("packageName"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void localLanguageIsAppliedAndKeptOverConfig() {
        Activity activity = launch(null);
        init(activity);
        // SDKConfig.LANGUAGE 8 gives Japanese on the first init.
        assertEquals("jp", UserInformation.getInstance().getAppLanguage());
        assertEquals(Locale.JAPAN, activity.getResources().getConfiguration().locale);

        // Language 2 is expected to switch both the Activity's locale and the stored app language
        // to English.
        api.sqSDKSetLocalLanguage(activity, 2);
        assertEquals(Locale.US, activity.getResources().getConfiguration().locale);
        assertEquals("en", UserInformation.getInstance().getAppLanguage());

        // The chosen language is kept over SDKConfig.LANGUAGE on the next start.
        init(launch(null));
        assertEquals("en", UserInformation.getInstance().getAppLanguage());
    }
}
