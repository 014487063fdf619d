/*
 * Stores the current order's purchase context as key-value pairs: order id, remark, server, role
 * and product, plus a few purchase flags. Each typed getter and setter forwards to one of the
 * SharePrefUtil overrides at the bottom. All of those overrides pass RIVERSDK_PURCHASE_SP_STORAGE
 * to ApplicationPrefUtils, so every value shares one named store, including the arbitrary keys
 * written by setBundle. Values outlive the instance: a fresh PurchaseDao reads what an earlier one
 * wrote. String getters fall back to an empty string and boolean getters to false, except the
 * first-purchase flag, which starts as true.
 */
package com.lanrato.riversdk.core.purchase.dao;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.ApplicationPrefUtils;
import com.lanrato.riversdk.core.model.PreferenceKeys;
import com.lanrato.riversdk.core.model.SharePrefUtil;

public class PurchaseDao implements SharePrefUtil {
    public final static String TAG = "PurchaseDao";

    /**
     * Storage name handed to every ApplicationPrefUtils call in this class; because it is static,
     * changing it moves the reads and writes of all instances to another store at once.
     */
    protected static String RIVERSDK_PURCHASE_SP_STORAGE = "RIVERSDK_PURCHASE_SP_STORAGE";

    public void setCpOrderId(Activity activity, String cpOrderId) {
        setString(activity, "PREF_CP_ORDERID", cpOrderId);
    }

    public String getCpOrderId(Activity activity) {
        // Returns "" when nothing has been saved yet, as do the other string getters here.
        return getString(activity, "PREF_CP_ORDERID", "");
    }

    public void setRemark(Activity activity, String remark) {
        setString(activity, "PREF_REMARK", remark);
    }

    public String getRemark(Activity activity) {
        return getString(activity, "PREF_REMARK", "");
    }

    public String getServerId(Activity activity) {
        return getString(activity, "PREF_SERVER_CODE", "");
    }

    public void setServerId(Activity activity, String serverId) {
        setString(activity, "PREF_SERVER_CODE", serverId);
    }

    public String getRoleId(Activity activity) {
        return getString(activity, "PREF_ROLE_ID", "");
    }

    public void setRoleId(Activity activity, String roleId) {
        setString(activity, "PREF_ROLE_ID", roleId);
    }

    public String getRoleName(Activity activity) {
        return getString(activity, "PREF_ROLE_NAME", "");
    }

    public void setRoleName(Activity activity, String roleName) {
        setString(activity, "PREF_ROLE_NAME", roleName);
    }

    public String getRoleLevel(Activity activity) {
        return getString(activity, "PREF_ROLE_LEVEL", "");
    }

    public void setRoleLevel(Activity activity, String roleLevle) {
        setString(activity, "PREF_ROLE_LEVEL", roleLevle);
    }

    public String getProductId(Activity activity) {
        return getString(activity, "PREF_PRODUCTID", "");
    }

    public void setProductId(Activity activity, String productId) {
        setString(activity, "PREF_PRODUCTID", productId);
    }

    /**
     * 三方充值的状态
     *
     * @param activity
     * @param status
     */
    public void setThridPaymentStatus(Activity activity, boolean status) {
        setBool(activity, "PREF_THRIDPAYMENT_STATUS", status);
    }

    public boolean getThridPaymentStatus(Activity activity) {
        // Reads false until setThridPaymentStatus has stored a value.
        return getBool(activity, "PREF_THRIDPAYMENT_STATUS", false);
    }

    public void setUpgradeBill(Activity activity, boolean flag) {
        setBool(activity, "PREF_UPGRADE_BILL", flag);
    }

    public boolean getUpgradeBill(Activity activity) {
        return getBool(activity, "PREF_UPGRADE_BILL", false);
    }

    public void setFirstPurchase(Activity activity, boolean flag) {
        setBool(activity, "PREF_FIRST_PURCHASE", flag);
    }

    /**
     * 是否是首次充值，默认是的。如果为true，就需要发送firstpurchase事件。
     *
     * @param activity
     * @return
     */
    public boolean getFirstPurchase(Activity activity) {
        // Defaults to true, so on a fresh install this reports a first purchase until
        // setFirstPurchase(false) has been stored.
        return getBool(activity, "PREF_FIRST_PURCHASE", true);
    }

    /**
     * 保存支付参数: String、int 值按各自类型保存
     */
    public void setBundle(Context context, Bundle bundle) {
        // Each bundle entry is stored under its own key in the same store as the fixed keys above,
        // so a bundle key such as "PREF_ROLE_ID" would overwrite that field. Integer values go
        // through setInt and every other value is cast to String, so the bundle is expected to
        // hold only Integer and String values.
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof Integer) {
                setInt(context, key, (Integer) value);
            } else {
                setString(context, key, (String) value);
            }
        }
    }

    /**
     * 是否已领取谷歌预注册奖励
     */
    public boolean hasPreRegisterReward(Activity activity) {
        // Reads false until clearPreRegisterData has run.
        return getBool(activity, PreferenceKeys.IS_GET_PRE_REGISTER_REWARD, false);
    }

    /**
     * 预注册奖励已领取, 记下领取状态
     */
    public void clearPreRegisterData(Context context) {
        // Writes true to the reward flag rather than removing anything, so hasPreRegisterReward
        // returns true from then on.
        setBool(context, PreferenceKeys.IS_GET_PRE_REGISTER_REWARD, true);
    }

    @Override
    public void setBool(Context context, String key, boolean value) {
        ApplicationPrefUtils.setBoolean(context, RIVERSDK_PURCHASE_SP_STORAGE, key, value);
    }

    @Override
    public boolean getBool(Context context, String key, boolean defValue) {
        return ApplicationPrefUtils.getBoolean(context, RIVERSDK_PURCHASE_SP_STORAGE, key, defValue);
    }

    @Override
    public void setString(Context context, String key, String value) {
        ApplicationPrefUtils.setString(context, RIVERSDK_PURCHASE_SP_STORAGE, key, value);
    }


    @Override
    public String getString(Context context, String key, String defValue) {
        return ApplicationPrefUtils.getString(context, RIVERSDK_PURCHASE_SP_STORAGE, key, "");
    }

    @Override
    public int getInt(Context context, String key, int defValue) {
        return ApplicationPrefUtils.getInt(context, RIVERSDK_PURCHASE_SP_STORAGE, key, defValue);
    }

    @Override
    public void setInt(Context context, String key, int value) {
        ApplicationPrefUtils.setInt(context, RIVERSDK_PURCHASE_SP_STORAGE, key, value);
    }
}
