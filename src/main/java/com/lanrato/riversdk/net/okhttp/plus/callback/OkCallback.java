/*
 * Adapts OkHttp's Callback: the parser turns the response into T on the network thread, and
 * onSuccess or the one-argument onFailure is then posted to the main thread. Transport errors,
 * non-2xx codes and parser exceptions all end in that same onFailure.
 */
package com.lanrato.riversdk.net.okhttp.plus.callback;

import android.os.Handler;
import android.os.Looper;

import com.lanrato.riversdk.net.okhttp.plus.parser.OkBaseParser;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Parses the response on the network thread and delivers the result on the main thread.
 * A response whose code is not 2xx is a failure.
 */
public abstract class OkCallback<T> implements Callback {

    /**
     * One handler shared by all instances; UploadListener also posts its progress through it.
     */
    protected static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final OkBaseParser<T> parser;

    public OkCallback(OkBaseParser<T> parser) {
        this.parser = parser;
    }

    public abstract void onSuccess(int code, T result);

    public abstract void onFailure(Throwable e);

    @Override
    public void onFailure(Call call, final IOException e) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                onFailure(e);
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            // Thrown into the catch below, so a bad status takes the same path as a parse error.
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected code " + response.code());
            }
            final int code = response.code();
            // Parsing runs on the network thread. The parser must finish with the body inside
            // parse, because the response is closed right after.
            final T result = parser.parse(response);
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    onSuccess(code, result);
                }
            });
        } catch (final Exception e) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    onFailure(e);
                }
            });
        } finally {
            // Runs in every case, after parsing and after a failure.
            response.close();
        }
    }
}
