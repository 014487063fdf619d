/*
 * Tests the share plug-in through the example game. A local HttpServer serves fixed picture bytes,
 * and the share JSON points its `picture` field at that server. Each share waits for one of two
 * outcomes: a composer activity started for result, or a toast when the picture cannot be fetched.
 * The tests then feed an activity result back to the game and check the code it reports as the
 * second entry in `results`, after init. One test also checks the event tracked by
 * RiverDataMonitor. The wrapper singleton is cleared before each game is built, and the server is
 * stopped after each test.
 */
package com.peltetra.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.peltetra.game.ExampleGameActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/** The share plug-in as the example game uses it: picture from a local server, shared to Twitter. */
@RunWith(RobolectricTestRunner.class)
public class ShareRiver37JapanTest {
    /**
     * Fixed bytes served as the shared picture; the first test compares the file handed to the
     * composer against them byte for byte.
     */
    private static final byte[] PICTURE = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9};
    private HttpServer server;
    private ExampleGameActivity game;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system choose a free port, which `share` reads back through
        // `getAddress().getPort()`.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only this path has a handler, so a request for `/missing.jpg` matches no context and the
        // picture fetch fails.
        server.createContext("/share.jpg", exchange -> {
            exchange.sendResponseHeaders(200, PICTURE.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(PICTURE);
            }
        });
        server.start();
        Field wrapper = River37JapanWrapper.class.getDeclaredField("mInstance");
        wrapper.setAccessible(true);
        // Clears the wrapper singleton so this test's game gets its own fresh instance.
        wrapper.set(null, null);
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        // Waits for the init result, so the share result is always at index 1 in `results`.
        await(() -> game.results.size() > 0);
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Stops polling after 15 seconds; a timeout is left for the caller's assertion to report.
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Returns the composer intent, or null when a toast was shown instead. The toast case is
     * checked first, because no activity is started when the picture fetch fails.
     */
    private Intent share(String path) throws Exception {
        Hashtable<String, String> params = new Hashtable<>();
        params.put("data", "{\"caption\":\"C\",\"description\":\"D\",\"link\":\"https://game.example/l\","
                + "\"picture\":\"http://127.0.0.1:" + server.getAddress().getPort() + path + "\"}");
        game.share(params);
        // Either outcome ends the wait: a started composer means the picture was fetched, and a
        // toast means it was not.
        await(() -> shadowOf(game).peekNextStartedActivityForResult() != null || ShadowToast.shownToastCount() > 0);
        // `peekNextStartedActivityForResult` does not remove the entry, so the same call in
        // `await` and here sees the same intent.
        return ShadowToast.shownToastCount() > 0 ? null : shadowOf(game).peekNextStartedActivityForResult().intent;
    }

    @Test
    public void shareWithPictureEndsIn23() throws Exception {
        List<String> tracked = new ArrayList<>();
        // The monitor is initialised with the game before the listener is registered, so the share
        // event is captured.
        RiverDataMonitor.getInstance().init(game);
        RiverDataMonitor.getInstance().registerTrackEventListener((name, values) -> {
            // Keeps only share events, recorded as "socialType result", for example "TWITTER_TYPE
            // success".
            if ("share".equals(values.get("action"))) tracked.add(values.get("socialType") + " " + values.get("result"));
        });
        Intent composer = share("/share.jpg");
        assertEquals("CDhttps://game.example/l", composer.getStringExtra(Intent.EXTRA_TEXT));
        // The picture travels as a file Uri; its path is read from disk to prove the downloaded
        // bytes were kept unchanged.
        File picture = new File(((Uri) composer.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertArrayEquals(PICTURE, Files.readAllBytes(picture.toPath()));
        // Delivers RESULT_OK to the game as if the composer had returned, which completes the
        // share.
        shadowOf(game).receiveResult(composer, Activity.RESULT_OK, null);
        await(() -> game.results.size() > 1);
        // Entries read "action code message"; an empty message leaves the trailing space after 23.
        assertEquals("share 23 ", game.results.get(1));
        assertEquals(List.of("TWITTER_TYPE success"), tracked);
    }

    @Test
    public void pictureThatCannotBeFetchedShowsTheToastAndGives1() throws Exception {
        share("/missing.jpg");
        // The exact toast text is checked, so a change to that message breaks this test.
        assertEquals("获取图片地址失败", ShadowToast.getTextOfLatestToast());
        await(() -> game.results.size() > 1);
        assertEquals("share 1 ", game.results.get(1));
    }

    @Test
    public void failedSdkShareGives1AndShowsTheMessage() throws Exception {
        Intent composer = share("/share.jpg");
        // A cancelled composer is reported as code 1 and shows a cancel message as a toast.
        shadowOf(game).receiveResult(composer, Activity.RESULT_CANCELED, null);
        await(() -> game.results.size() > 1);
        assertEquals("share 1 ", game.results.get(1));
        assertEquals("キャンセルしました", ShadowToast.getTextOfLatestToast());
    }
}
