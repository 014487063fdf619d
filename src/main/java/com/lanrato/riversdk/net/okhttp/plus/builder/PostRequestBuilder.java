/*
 * Builds a POST request whose parameters are sent as a url-encoded form body.
 */
package com.lanrato.riversdk.net.okhttp.plus.builder;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * POST request: the parameters go into a form body.
 */
public class PostRequestBuilder extends OkRequestBuilder<PostRequestBuilder> {

    @Override
    protected Request buildRequest() {
        // With null or empty params the request is still a POST, with an empty form body.
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with a null value are left out of the form.
                if (entry.getValue() != null) {
                    body.add(entry.getKey(), entry.getValue());
                }
            }
        }
        return new Request.Builder().url(url).tag(tag).post(body.build()).build();
    }
}
