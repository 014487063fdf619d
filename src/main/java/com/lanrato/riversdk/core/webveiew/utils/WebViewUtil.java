package com.lanrato.riversdk.core.webveiew.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The SDK web page types and the URL builder the channel launchers use.
 */
public class WebViewUtil {

    public enum WebType {
        FAQ, RECHARGE, ACCOUNT, USERCENTER_BIND
    }

    /**
     * Appends params to baseUrl as an encoded query string: "?" starts it unless baseUrl already
     * has one, and a null value is sent as "".
     */
    public static String buildUrl(String baseUrl, Map<String, Object> params) {
        StringBuilder url = new StringBuilder(baseUrl);
        String separator = baseUrl.indexOf('?') < 0 ? "?"
                : (baseUrl.endsWith("?") || baseUrl.endsWith("&") ? "" : "&");
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                Object value = entry.getValue();
                url.append(separator).append(encode(entry.getKey())).append('=')
                        .append(encode(value == null ? "" : value.toString()));
                separator = "&";
            }
        }
        return url.toString();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }
}
