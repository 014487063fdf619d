// Stand-in of the RSDK host framework: orders on the framework's server and pay results to the game.
package com.peltetra.framework;

import com.peltetra.Util.SdkHttp;
import com.peltetra.Util.SdkHttpListener;
import com.peltetra.framework.controller.impl.RSDKPlatform;

import org.json.JSONObject;

import java.util.Hashtable;

public class IAPWrapper {
    /** The order request; price is the total; null values are left out. */
    public static Hashtable<String, String> formatPayRequestData(String price, String roleId, String serverId,
            String userId, String productId, String productName, String coinNum, String productType,
            String productCount, String ext) {
        String[] keys = {"price", "role_id", "server_id", "user_id", "product_id", "product_name",
                "coin_num", "product_type", "product_count", "ext"};
        String[] values = {price, roleId, serverId, userId, productId, productName, coinNum, productType,
                productCount, ext};
        return UserWrapper.table(keys, values);
    }

    /** POSTs the order request to its "r_order_url". */
    public static void getPayOrderId(android.content.Context context, Hashtable<String, String> infos,
            SdkHttpListener listener) {
        Hashtable<String, String> params = new Hashtable<>(infos);
        String url = params.remove("r_order_url");
        if (url == null) {
            listener.onError();
            return;
        }
        SdkHttp.post(url, params, listener);
    }

    /** The order of a reply {"code":0,"data":{"orderId":...}}; null for any other reply. */
    public static GetOrderIdCallbackDataInfo handlerGetOrderIdDataFromServer(String response) {
        try {
            JSONObject reply = new JSONObject(response);
            String orderId = reply.getJSONObject("data").optString("orderId");
            if (reply.getInt("code") != 0 || orderId.length() == 0) return null;
            GetOrderIdCallbackDataInfo info = new GetOrderIdCallbackDataInfo();
            info.orderId = orderId;
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    public static void onPayResult(InterfaceIAP adapter, int code, String msg) {
        RSDKPlatform.getInstance().onResult(RSDKPlatform.PAY, code, msg);
    }
}
