/*
 * Tests the web-game file cache through a WebViewClient that passes every request to
 * `CustomWebViewCache`. A local server counts its hits and serves a fixed script body. URLs carry
 * a `crc32` query that the cache uses to check stored files. Cached files sit under
 * `filesDir/<package>/newCache` or `oldCache`, named after the URL with '/' and '?' removed.
 * `setUp` opens the cache with an effective time of 0 and clears its directory, so each test
 * starts empty. Some cases also report to the page through a `javascript:` URL.
 */
package rsdk.webgame.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;

@RunWith(RobolectricTestRunner.class)
public class CustomWebViewCacheTest {

    private static final byte[] BODY = "var game = 1;".getBytes(StandardCharsets.UTF_8);

    /**
     * Counts real network fetches; an unchanged count proves a response came from the cache.
     */
    private final AtomicInteger hits = new AtomicInteger();
    private HttpServer server;
    private Activity activity;
    private WebView webView;
    /** The game's WebView client hands every request to the cache, as a web-game shell does. */
    private final WebViewClient client = new WebViewClient() {
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return CustomWebViewCache.shouldInterceptRequest(view, url);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            exchange.getResponseHeaders().add("Content-Type", "application/javascript");
            exchange.sendResponseHeaders(200, BODY.length);
            // Closing the exchange ends the response once the whole body is written.
            exchange.getResponseBody().write(BODY);
            exchange.close();
        });
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new WebView(activity);
        webView.setWebViewClient(client);
        CustomWebViewCache.initCustomWebViewCache(activity);
        // Opening with 0 and then clearing the directory gives every test an empty, enabled cache.
        CustomWebViewCache.openCustomCache(0);
        CustomWebViewCache.clearDirCache();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String name, String crc) {
        // The CRC goes in the query, for example "…/game.js?crc32=<hex>", which is both the cache
        // key and the checksum to verify.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name + "?crc32=" + crc;
    }

    private static String crc(byte[] bytes) {
        CRC32 crc32 = new CRC32();
        crc32.update(bytes);
        // Lowercase hex without leading zeros, the form the cache compares against.
        return Long.toHexString(crc32.getValue());
    }

    private static String read(WebResourceResponse response) throws Exception {
        InputStream in = response.getData();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[256];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private File cached(String dir, String url) {
        String path = activity.getFilesDir().getAbsolutePath() + "/" + activity.getPackageName() + "/" + dir + "/";
        return new File(path + url.replace("/", "").replace("?", ""));
    }

    @Test
    public void fetchesOnceThenServesFromCacheAndClears() throws Exception {
        String url = url("game.js", crc(BODY));

        // The first request goes to the network and also writes the file into `newCache`.
        assertEquals("var game = 1;", read(client.shouldInterceptRequest(webView, url)));
        assertEquals(1, hits.get());
        assertTrue(cached("newCache", url).isFile());

        assertEquals("var game = 1;", read(client.shouldInterceptRequest(webView, url)));
        // A matching CRC lets the second request be served from disk without a fetch.
        assertEquals("served from the cache", 1, hits.get());

        String other = url("other.js", crc(BODY));
        read(client.shouldInterceptRequest(webView, other));
        // Only the named URL's file is removed; the other cached file stays.
        CustomWebViewCache.clearFileCache(url);
        assertFalse(cached("newCache", url).exists());
        assertTrue(cached("newCache", other).isFile());
        read(client.shouldInterceptRequest(webView, url));
        // Three fetches in all: `game.js`, `other.js`, and `game.js` again after its file was
        // cleared.
        assertEquals(3, hits.get());

        CustomWebViewCache.clearDirCache();
        assertFalse(cached("newCache", url).exists());
    }

    @Test
    public void expiredCacheMovesToOldAndBackOnUse() throws Exception {
        String url = url("old.js", crc(BODY));
        read(client.shouldInterceptRequest(webView, url));

        // the effective time has run out: the next start turns the new cache into the old one
        activity.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putLong("last_time", 0).commit();
        // With `last_time` at 0 the effective time has passed, so init moves `newCache` to
        // `oldCache`.
        CustomWebViewCache.initCustomWebViewCache(activity);
        assertTrue(cached("oldCache", url).isFile());
        assertFalse(cached("newCache", url).exists());

        // The old copy is served without a fetch (hits stays 1), and its file is moved back into
        // `newCache`.
        assertEquals("var game = 1;", read(client.shouldInterceptRequest(webView, url)));
        assertEquals(1, hits.get());
        assertTrue(cached("newCache", url).isFile());
        assertFalse(cached("oldCache", url).exists());
    }

    @Test
    public void corruptFileIsReportedToThePageAndFetchedAgain() throws Exception {
        // "1234" does not match the body's CRC, so the file stored by the first request fails
        // verification later.
        String url = url("bad.js", "1234");
        read(client.shouldInterceptRequest(webView, url));
        assertEquals(1, hits.get());

        // The second request finds the mismatch, fetches again (hits becomes 2) and still returns
        // the body.
        assertEquals("var game = 1;", read(client.shouldInterceptRequest(webView, url)));
        assertEquals(2, hits.get());
        // The cache reports to the page by loading a `javascript:gameCustomCacheStatic(...)` URL
        // in the WebView.
        String js = shadowOf(webView).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:gameCustomCacheStatic('"));
        assertTrue(js, js.contains("\"type\":\"file_verification_fails\""));
    }

    @Test
    public void cachedFileThatCannotBeOpenedFallsBackToTheNetwork() throws Exception {
        // a bare '%' in the query: the file is there, but opening it fails with an exception without a message
        String url = url("odd.js", crc(BODY)) + "&v=5%off";
        File file = cached("newCache", url);
        file.getParentFile().mkdirs();
        // The file is written by hand, so the failure comes only from opening it, not from the
        // network.
        Files.write(file.toPath(), BODY);

        // Null leaves the request to the WebView, and the page is told `net_downtolocal_fail`.
        assertNull(client.shouldInterceptRequest(webView, url));
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("net_downtolocal_fail"));
    }

    @Test
    public void requestsOutsideTheCache() throws Exception {
        // Without `crc32` the cache does not handle the request at all.
        assertNull("no crc32 in the url", client.shouldInterceptRequest(webView,
                "http://127.0.0.1:" + server.getAddress().getPort() + "/plain.js"));

        String url = url("gone.js", crc(BODY));
        server.stop(0);
        // With the server stopped the fetch fails, so the request returns null and the failure is
        // reported.
        assertNull(client.shouldInterceptRequest(webView, url));
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("net_downtolocal_fail"));
        // A running server is put back so `tearDown` can stop it.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();

        CustomWebViewCache.closeCustomCache();
        CustomWebViewCache.initCustomWebViewCache(activity);
        // Closed state survives a fresh init, so requests are not intercepted until the cache is
        // opened again.
        assertNull("closed, and kept closed", client.shouldInterceptRequest(webView, url("game.js", crc(BODY))));
        CustomWebViewCache.openCustomCache(60);
        // `openCustomCache` stores its argument under "effectiveTimeTag" in the "data"
        // preferences.
        assertEquals(60, activity.getSharedPreferences("data", Context.MODE_PRIVATE).getLong("effectiveTimeTag", 0));
    }
}
