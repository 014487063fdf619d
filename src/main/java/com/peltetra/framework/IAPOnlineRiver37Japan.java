/*
 * Implements the in-app purchase adapter for the River SDK, keeping all SDK session state in the
 * River37JapanWrapper singleton. Construction starts SDK initialization on the main thread and
 * reports its outcome through payResult with code 5 or 6. A purchase goes from payForProduct,
 * through a login if one is needed, to getPayOrderId. getPayOrderId normalizes count and price,
 * asks the game server for an order id and stores it in mOrderId. payInSDK then opens the SDK
 * purchase with that id. Outcomes reach IAPWrapper.onPayResult through payResult, with this object
 * as the adapter.
 */
package com.peltetra.framework;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.peltetra.Util.SdkHttpListener;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

public class IAPOnlineRiver37Japan implements InterfaceIAP {
    // Properties
    /**
     * 上下文信息(Activity)
     */
    private Context mContext = null;

    /**
     * 适配器接口
     */
    private InterfaceIAP mAdapter = null;

    /**
     * Server-issued order id for the current purchase. It is null until the first successful order
     * response, is overwritten by each later one, and is read by payInSDK and getOrderId.
     */
    private String mOrderId;

    private static final String LOG_TAG = "IAPOnlineRiver37Japan";

    // 构造函数
    public IAPOnlineRiver37Japan(Context context) {
        // The context is later cast to Activity, both in payInSDK and by the wrapper, so a
        // non-Activity context fails with ClassCastException there.
        mContext = context;

        // 设置当前适配器
        mAdapter = this;

        // mAdapter must be set before this call because initSDK receives it and binds it through
        // its instanceof checks. The initialization itself runs later on the main thread.
        configDeveloperInfo(Wrapper.getDeveloperInfo());
    }

    @Override
    public String getOrderId() {
        return mOrderId;
    }

    /**
     * 获取插件Id
     *
     * @return 插件Id
     */
    @Override
    public String getPluginId() {
        LogD("getPluginId() invoked!");
        // The value is stored by the wrapper's first initSDK call through
        // PluginWrapper.getSuportPluginId, so it is null before the wrapper has been initialized.
        return River37JapanWrapper.getInstance().getPluginId();
    }

    /**
     * 获取插件版本
     *
     * @return 插件版本
     */
    @Override
    public String getPluginVersion() {
        LogD("getPluginVersion() invoked!");
        return River37JapanWrapper.getInstance().getPluginVersion();
    }

    /**
     * 获取SDK版本
     *
     * @return SDK版本
     */
    @Override
    public String getSDKVersion() {
        LogD("getSDKVersion() invoked!");
        return River37JapanWrapper.getInstance().getSDKVersion();
    }

    /**
     * 购买道具
     *
     * @param curCPInfo 购买信息
     *                  <p>
     *                  Product_Id
     *                  Product_Name Product_Price Product_Count
     *                  Role_Id Role_Name Server_Id
     *                  Product_Type
     *                  Coin_Num
     *                  EXT
     *                  </p>
     */
    @Override
    public void payForProduct(final Hashtable<String, String> curCPInfo) {
        // curCPInfo.toString() is evaluated here, so a null map throws NullPointerException before
        // anything is scheduled.
        LogD("payForProduct(" + curCPInfo.toString() + ")" + "invoked!");
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The checks run in the order init, network, login. The first one that fails ends
                // the attempt with its own code (1 or 3), and no order is requested.
                if (!River37JapanWrapper.getInstance().isInited()) {
                    payResult(1, "init fail");
                    return;
                }
                if (!River37JapanWrapper.getInstance()
                        .networkReachable(mContext)) {
                    IAPOnlineRiver37Japan.this
                            .payResult(3,
                                    "Network not available!");
                    return;
                }
                // When not logged in, a login is started and the same curCPInfo is reused once it
                // succeeds. A login failure reports code 1 with the SDK message appended.
                if (River37JapanWrapper.getInstance().isLogined()) {
                    getPayOrderId(curCPInfo);
                } else {
                    River37JapanWrapper.getInstance().userLogin(
                            new ILoginCallback() {
                                @Override
                                public void onFailed(int state, String msg) {
                                    payResult(1, "login fail,msg:" + msg);
                                }

                                @Override
                                public void onSuccessed(int state, String msg) {
                                    getPayOrderId(curCPInfo);
                                }
                            });
                }
            }
        });

    }

    /**
     * 设置是否调试模式
     *
     * @param debug nothing
     */
    @Override
    public void setDebugMode(boolean debug) {
        LogD("setDebugMode(" + debug + ") invoked! it is not used.");
    }

    /**
     * 开发者信息，用于初始化SDK
     *
     * @param curCPInfo 开发者信息
     */
    private void configDeveloperInfo(Hashtable<String, String> curCPInfo) {
        LogD("configDeveloperInfo(" + curCPInfo.toString() + ")invoked!");
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Initialization results reuse the pay result channel: success reports code 5 with
                // the listener's message, and failure reports code 6.
                ILoginCallback listener = new ILoginCallback() {
                    @Override
                    public void onFailed(int state, String msg) {
                        payResult(6, msg);
                    }

                    @Override
                    public void onSuccessed(int state, String msg) {
                        payResult(5, msg);
                    }

                };
                // initSDK returns true when already initialized, and otherwise sets its flag
                // before the SDK answers. So false comes back only if the failure callback has
                // already cleared the flag by the time initSDK returns.
                if (!River37JapanWrapper.getInstance().initSDK(mContext,
                        LOG_TAG, curCPInfo, mAdapter, listener))
                    payResult(6, "initSDK false");
            }
        });
    }

    /**
     * 获取充值订单id
     */
    private void getPayOrderId(Hashtable<String, String> curCPInfo) {
        //商品id
        String product_id = curCPInfo.get("Product_Id");
        //商品名称
        String product_name = curCPInfo.get("Product_Name");
        //商品数量
        String product_count = curCPInfo.get("Product_Count");
        //商品价格(单价)
        String product_price = curCPInfo.get("Product_Price");

        String role_id = curCPInfo.get("Role_Id");
        String role_name = curCPInfo.get("Role_Name");
        String server_id = curCPInfo.get("Server_Id");
        String product_type = curCPInfo.get("Product_Type");
        String coin_num = curCPInfo.get("Coin_Num");
        String ext = curCPInfo.get("EXT");

        // Product_Type, Coin_Num and EXT are optional. Only these seven keys must be present, and
        // a missing one reports code 4 without contacting the server.
        if (product_id == null || product_name == null
                || product_price == null || product_count == null
                || role_id == null || role_name == null
                || server_id == null) {
            LogD("something is null");
            payResult(4, "something is null");
            return;
        }
        //额外参数
        if (ext == null)
            ext = "";

        //商品数量
        int product_count_int = Integer.parseInt(product_count);
        // Counts below 1, such as "0" or "-2", become 1. A non-numeric count makes
        // Integer.parseInt throw NumberFormatException, which is not caught in this method.
        if (product_count_int < 1)
            product_count_int = 1;

        //商品价格
        float product_price_float = Float.parseFloat(product_price);
        // Unit prices below one cent are raised to 0.01, so a count of 2 at "0.001" gives a total
        // of 0.02.
        if (product_price_float < 0.01f)
            product_price_float = 0.01f;

        //总价
        float total_price = product_count_int * product_price_float;
        // Total is shown with two fixed decimals, e.g. 3 × 1.5 = 4.5 becomes "4.50". Formatting
        // always uses a '.' decimal point, and the amount comes from a float product.
        DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
        String totalPirice = decimalFormat.format(total_price);
        product_count = String.valueOf(product_count_int);
        // From here on Product_Price holds the total, not the unit price: a count of 4 at 0.25
        // stores "1.00".
        product_price = totalPirice;

        // These puts write back into the caller's Hashtable. After this call it carries the
        // clamped count, the formatted total and a non-null EXT.
        curCPInfo.put("Product_Price", product_price);
        curCPInfo.put("Product_Count", product_count);
        curCPInfo.put("EXT", ext);

        // The order request is built from the total price and the wrapper's user id. That id is
        // the pid from the last access-token response and is empty before any login.
        Hashtable<String, String> infos =
                IAPWrapper.formatPayRequestData(product_price,
                        role_id, server_id,
                        River37JapanWrapper.getInstance()
                                .getUserID(),
                        product_id, product_name, coin_num, product_type, product_count, ext);
        //补充SDK自定义参数
        String r_order_url =
                Wrapper.getSDKParm_r_order_url(River37JapanWrapper
                        .getInstance().getPluginName());
        // The order URL is looked up by the plugin name that initSDK stored.
        infos.put("r_order_url", r_order_url);

        //发送到服务器产生订单
        IAPWrapper.getPayOrderId(mContext, infos, new SdkHttpListener() {
            @Override
            public void onError() {
                // Transport errors and unparseable responses both end with code 1, and only the
                // message tells them apart.
                payResult(1,
                        "getPayOrderId onError");
            }

            @Override
            public void onResponse(String response) {
                LogD("getPayOrderId onResponse:" + response);

                GetOrderIdCallbackDataInfo orderIdInfo = IAPWrapper
                        .handlerGetOrderIdDataFromServer(response);
                if (orderIdInfo != null) {
                    // mOrderId must be stored before payInSDK, because its runnable reads it as
                    // the order id passed to the SDK.
                    mOrderId = orderIdInfo.orderId;
                    payInSDK(curCPInfo);
                    // This AppsFlyer event is sent right after payInSDK is called, whether or not
                    // the purchase later succeeds.
                    Map<String, Object> eventValue = new HashMap<>();
                    eventValue.put("af_level","10001");
                    AppsFlyerLib.getInstance().trackEvent(mContext,"af_level_achieved",eventValue);
                } else {
                    payResult(1,
                            "status error");
                }

            }
        });
    }

    /**
     * 开始支付
     *
     * @param curCPInfo 商品信息
     */
    private void payInSDK(final Hashtable<String, String> curCPInfo) {
        try {

            Wrapper.getSDKParm_r_nofify_url(River37JapanWrapper.getInstance()
                    .getPluginName());

            //调用SDK支付
            LogD("pay params:");
            PluginWrapper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Role_Level is not among the keys checked in getPayOrderId, so it may be null
                    // when handed to the SDK.
                    String roleId = curCPInfo.get("Role_Id");
                    String roleName = curCPInfo.get("Role_Name");
                    String roleLevel = curCPInfo.get("Role_Level");
                    String serverId = curCPInfo.get("Server_Id");
                    String productId = curCPInfo.get("Product_Id");
                    River37JapanWrapper.getInstance().riverSDKApi.sqSDKInAppPurchase(
                            (Activity) mContext, roleId, roleName, roleLevel,
                            serverId, productId, mOrderId, "",
                            new SDKCallback() {
                                @Override
                                public void onResult(int resultCode, Map<String, String> info) {
                                    // resultCode 1 is treated as success. Any other code shows the
                                    // SDK's message as a long toast and reports code 1.
                                    if (1 == resultCode) {
                                        String PurchaseProductId = info.get("productId");
                                        LogD("pay success, productId:---->"
                                                + PurchaseProductId);
                                        payResult(
                                                0,
                                                "pay success");
                                    } else {
                                        String msg = info.get("msg");
                                        LogD("pay failed, msg:---->" + msg);
                                        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                                        payResult(
                                                1,
                                                "pay failed");
                                    }
                                }
                            });
                }
            });
        } catch (Exception e) {
            // Exceptions raised in this try are logged and reported as code 1.
            LogE("payInSDK error", e);
            payResult(1, "payInSDK error");
        }
    }

    /**
     * 输出异常日志
     *
     * @param msg 消息内容
     * @param e   异常
     */
    protected void LogE(String msg, Exception e) {
        // A null exception logs just the message, so no null Throwable is passed to Log.e.
        if (e == null)
            Log.e(LOG_TAG, msg);
        else
            Log.e(LOG_TAG, msg, e);
    }

    /**
     * 输出调试日志
     *
     * @param msg 消息内容
     */
    protected void LogD(String msg) {
        try {
            Log.d(LOG_TAG, msg);
        } catch (Exception e) {
            // A logging failure falls back to an error log instead of propagating to the caller.
            LogE("LogD error", e);
        }
    }

    /**
     * 支付结果
     *
     * @param pResultCode 结果码
     * @param pResultMsg  结果信息
     */
    public void payResult(int pResultCode, String pResultMsg) {
        LogD("payResult( " + pResultCode + ", " + pResultMsg + ") invoked!");
        // mAdapter is assigned only in the constructor, to this instance, so results are always
        // reported for this adapter.
        IAPWrapper.onPayResult(mAdapter, pResultCode, pResultMsg);
    }

}
