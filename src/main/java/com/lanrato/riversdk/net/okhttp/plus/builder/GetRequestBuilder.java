/*
 * Builds a GET request whose parameters are appended to the url's query string.
 */
package com.lanrato.riversdk.net.okhttp.plus.builder;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * GET request: the parameters go into the query string.
 */
public class GetRequestBuilder extends OkRequestBuilder<GetRequestBuilder> {

    @Override
    protected Request buildRequest() {
        // HttpUrl.get throws IllegalArgumentException on a malformed url. Any query the url
        // already has is kept, and the parameters are added after it.
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with a null value are skipped rather than sent as empty values.
                if (entry.getValue() != null) {
                    urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                }
            }
        }
        return new Request.Builder().url(urlBuilder.build()).tag(tag).get().build();
    }
}
