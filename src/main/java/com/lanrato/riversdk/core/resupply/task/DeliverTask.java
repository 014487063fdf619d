/*
 * Builds and sends one resupply request to the callback url for a ResupplyInfo and turns the reply
 * into a ResupplyResult. execute checks its inputs and counts the attempt. It then takes the
 * default parameters from PurchaseParams, lays the task's custom params over them and picks the
 * url by the purchase's store platform. doRequest waits for the response and reads its JSON. The
 * callback, needRetry flag and attempt count are only held here for callers; execute itself never
 * invokes the callback.
 */
package com.lanrato.riversdk.core.resupply.task;

import android.os.Build;
import android.text.TextUtils;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.purchase.PurchaseParams;
import com.lanrato.riversdk.core.resupply.callback.ResupplyCallback;
import com.lanrato.riversdk.core.resupply.model.ResupplyInfo;
import com.lanrato.riversdk.core.resupply.model.ResupplyResult;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Desc 主动补单任务逻辑
 */
public class DeliverTask implements Deliverable {

    // 补单的order和purchaseData信息
    protected ResupplyInfo resupplyInfo;
    // 自定义补单参数
    protected Map<String, String> params;
    // 补单场景
    protected String tag;
    // 补单结果回调
    protected ResupplyCallback<JSONObject> callback;
    // 补单请求次数
    protected int resupplyTime = 0;
    // 是否需要重试
    protected boolean needRetry = true;

    public DeliverTask(String tag, ResupplyInfo resupplyInfo){
        this.tag = tag;
        this.resupplyInfo = resupplyInfo;
        this.params = new HashMap<>();
    }

    /**
     * 返回订单对应的resupplyInfo
     */
    public ResupplyInfo getResupplyInfo() {
        return resupplyInfo;
    }

    /**
     * 放入补单自定义参数
     */
    public void putParam(String key, String value) {
        params.put(key, value);
    }

    /**
     * 补单次数
     */
    public int getResupplyTime() {
        return resupplyTime;
    }

    /**
     * 设置补单结果回调
     */
    public void setCallback(ResupplyCallback<JSONObject> callback) {
        this.callback = callback;
    }

    /**
     * 停止重试
     */
    public void stopRetry() {
        this.needRetry = false;
    }

    /**
     * 是否需要重试
     */
    public boolean isNeedRetry() {
        return needRetry;
    }

    /**
     * 获取补单结果回调
     */
    public ResupplyCallback<JSONObject> getCallback() {
        return callback;
    }

    /**
     * 执行补单逻辑，返回补单结果
     *
     * @return 1-成功，10001-失败，20060-参数为空
     */
    @Override
    public ResupplyResult execute(PurchaseParams params) {
        // Returned only when params is null; the message is fixed and does not say which input was
        // missing.
        ResupplyResult resultError = new ResupplyResult(20060, "UNKNOWN ERROR");
        if (params == null) {
            return resultError;
        }

        /**
         * 没有对应的订单和购买信息
         */
        ResupplyInfo resupplyInfo = getResupplyInfo();
        if (resupplyInfo == null || resupplyInfo.getStorePurchaseData() == null) {
            // A null order info is allowed here and passed on to buildDeliverParams; only the
            // purchase data is required.
            return new ResupplyResult(20060, "Empty parameters");
        }
        // 补单次数++
        resupplyTime++;

        // 1.获取默认的公共参数
        Map<String, String> requestParams = params.buildDeliverParams(resupplyInfo.getOrderInfo(), resupplyInfo.getStorePurchaseData());

        // 2.添加自定义参数
        if (null != this.params && this.params.size() > 0) {
            // putAll runs after the defaults, so a custom key such as the retry number set by
            // RetryDeliverTask replaces a default with the same name.
            requestParams.putAll(this.params);
        }

        // 3.发起请求
        PlatformInfo.Platform platform = resupplyInfo.getStorePurchaseData().getPlatform();
        // The url is chosen by the purchase's store platform; an empty url comes back as 20060
        // from doRequest.
        String url = params.getCallbackUrl(platform);
        return doRequest(url, requestParams);
    }


    /**
     * 向自己服务器发起补单请求
     *
     * @param url    请求地址
     * @param params 请求参数
     */
    private ResupplyResult doRequest(String url, Map<String, String> params) {
        if (TextUtils.isEmpty(url) || params == null) {
            return new ResupplyResult(20060, "Empty parameters");
        }

        try {
            // 1.发起请求
            Response response = DoRequestUtil.getInstance().doGetRequestSync(url, params);

            if (response == null) {
                // A null response is turned into an IOException so it ends in the same 10001
                // result as a network failure.
                throw new IOException("no response: " + url);
            }

            // 2.返回结果
            if (response.isSuccessful() && response.body() != null) {
                // Code 1 needs a successful HTTP response with a body whose JSON "result" is 1.
                // A body that is not JSON gives 10001 through the JSONException branch; a refusal
                // by the server (any other "result") gives 10001 with the server's msg.
                String responseResult = response.body().string();
                JSONObject json = new JSONObject(responseResult);
                if (json.optInt("result") != 1) {
                    return new ResupplyResult(10001, json.optString("msg"));
                }
                ResupplyResult result = new ResupplyResult(1, "SUCCESS");
                result.setData(json);
                return result;
            } else {
                // Non-2xx replies, or a 2xx reply with no body, give 10001 with the body object's
                // string form joined to the HTTP status message.
                String errorMessage = response.body() + ":" + response.message();
                return new ResupplyResult(10001, errorMessage);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return new ResupplyResult(10001, e.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return new ResupplyResult(10001, e.toString());
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Anything that is not a DeliverTask falls to Object identity and is unequal; DeliverTasks
        // are equal when their ResupplyInfos are equal by either order id.
        if (!(obj instanceof DeliverTask)) {
            return super.equals(obj);
        }

        ResupplyInfo resupplyInfo = ((DeliverTask) obj).getResupplyInfo();
        if (resupplyInfo != null && this.resupplyInfo != null && this.resupplyInfo.equals(resupplyInfo)) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "DeliverTask{" +
                "tag='" + tag + '\'' +
                ", resupplyTime=" + resupplyTime +
                ", resupplyInfo=" + resupplyInfo +
                ", needRetry=" + needRetry +
                '}';
    }

    @Override
    public int hashCode() {
        // Hashes only the tag; Objects.hash is used from KitKat on, and below it a null tag makes
        // tag.hashCode() throw NullPointerException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return Objects.hash(tag);
        } else {
            return tag.hashCode();
        }
    }
}
