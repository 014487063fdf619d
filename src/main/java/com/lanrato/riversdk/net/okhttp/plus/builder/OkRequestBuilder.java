/*
 * Base of the request builders. The setters only store url, tag and params, and each subclass
 * turns them into a Request when enqueue or execute is called. The self-typed parameter B lets
 * chained setters return the subclass, so its own methods stay reachable after url() or
 * setParams().
 */
package com.lanrato.riversdk.net.okhttp.plus.builder;

import com.lanrato.riversdk.net.okhttp.plus.OkHttpProxy;
import com.lanrato.riversdk.net.okhttp.plus.callback.OkCallback;

import java.io.IOException;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Common part of the request builders: url, tag and the request parameters.
 */
public abstract class OkRequestBuilder<B extends OkRequestBuilder<B>> {

    protected String url;
    protected Object tag;
    protected Map<String, String> params;

    @SuppressWarnings("unchecked")
    public B url(String url) {
        this.url = url;
        // The cast gives back the subclass type, so calls can be chained.
        return (B) this;
    }

    @SuppressWarnings("unchecked")
    public B tag(Object tag) {
        this.tag = tag;
        return (B) this;
    }

    @SuppressWarnings("unchecked")
    public B setParams(Map<String, String> params) {
        // The map itself is kept and read only when the request is built, so changes made to it
        // before sending are included.
        this.params = params;
        return (B) this;
    }

    protected abstract Request buildRequest();

    /**
     * Each enqueue or execute builds a new Request, so the same builder can be sent more than
     * once.
     */
    public void enqueue(OkCallback<?> callback) {
        OkHttpProxy.getClient().newCall(buildRequest()).enqueue(callback);
    }

    public Response execute() throws IOException {
        // Blocks the calling thread; the caller must close the returned Response.
        return OkHttpProxy.getClient().newCall(buildRequest()).execute();
    }
}
