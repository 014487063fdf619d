/*
 * Result of a resupply request: a code and message fixed by the constructor, and an optional JSON
 * payload attached later.
 */
package com.lanrato.riversdk.core.resupply.model;

import org.json.JSONObject;

/**
 * 补单请求结果: 1-成功，10001-失败，20060-参数为空
 */
public class ResupplyResult {

    private final int code;
    private final String message;
    /**
     * Null until setData is called.
     */
    private JSONObject data;

    public ResupplyResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Only code 1 counts as success; 10001, 20060 and any other code are failures.
     */
    public boolean isSuccess() {
        return code == 1;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ResupplyResult{code=" + code + ", message='" + message + "', data=" + data + '}';
    }
}
