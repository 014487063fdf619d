/*
 * Holds the one OkHttpClient that every request builder and download in this layer sends through,
 * and hands out a fresh builder on each call. Its interceptor rewrites each request's destination
 * just before sending, using the riversdk.server property.
 */
package com.lanrato.riversdk.net.okhttp.plus;

import com.lanrato.riversdk.net.okhttp.plus.builder.GetRequestBuilder;
import com.lanrato.riversdk.net.okhttp.plus.builder.PostRequestBuilder;
import com.lanrato.riversdk.net.okhttp.plus.builder.UploadRequestBuilder;
import com.lanrato.riversdk.net.okhttp.plus.listener.DownloadListener;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Entry of the network layer: request builders and file download on one shared OkHttpClient.
 * When the system property {@code riversdk.server} names a server (e.g. http://127.0.0.1:PORT),
 * every request goes there, keeping path and query, with the original host in {@code X-Host}.
 */
public class OkHttpProxy {

    private static final String SERVER_PROPERTY = "riversdk.server";
    private static final String HOST_HEADER = "X-Host";

    // Daemon threads, so a finished program does not wait for idle network threads.
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .dispatcher(new Dispatcher(Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    // All network threads share this name.
                    Thread thread = new Thread(runnable, "OkHttpProxy");
                    thread.setDaemon(true);
                    return thread;
                }
            })))
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(new Interceptor() {
                @Override
                public okhttp3.Response intercept(Chain chain) throws IOException {
                    // The interceptor runs once per call, so each call's first request is
                    // rewritten before it leaves.
                    return chain.proceed(redirect(chain.request()));
                }
            })
            .build();

    public static OkHttpClient getClient() {
        return CLIENT;
    }

    private static Request redirect(Request request) {
        // The property is read on every request, so setting or clearing it takes effect from the
        // next request on.
        String server = System.getProperty(SERVER_PROPERTY);
        // An unset, empty or unparsable value gives null, and the request is sent unchanged.
        HttpUrl target = server == null || server.isEmpty() ? null : HttpUrl.parse(server);
        if (target == null) {
            return request;
        }
        HttpUrl url = request.url().newBuilder()
                .scheme(target.scheme())
                .host(target.host())
                .port(target.port())
                .build();
        // header() replaces any X-Host the request already has.
        return request.newBuilder()
                .url(url)
                .header(HOST_HEADER, request.url().host())
                .build();
    }

    public GetRequestBuilder get() {
        return new GetRequestBuilder();
    }

    public PostRequestBuilder post() {
        return new PostRequestBuilder();
    }

    public UploadRequestBuilder upload() {
        return new UploadRequestBuilder();
    }

    public void download(String url, DownloadListener listener) {
        // A plain GET tagged with its own url and sent with no parameters; the listener decides
        // where the file is saved.
        Request request = new Request.Builder().url(url).tag(url).build();
        CLIENT.newCall(request).enqueue(listener);
    }
}
