package com.lanrato.riversdk.jp37.model;

/**
 * Reply sent to a web page through the script bridge, as JSON.
 */
public class JSParams {
    private String result;
    private String msg;
    private Object data;

    public void setResult(String result) {
        this.result = result;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
