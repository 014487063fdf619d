/*
 * Converts purchase outcomes into analytics calls on RiverDataMonitor: the paid amount taken from
 * a JSON result, and third-party failures under one fixed failure code.
 */
package com.lanrato.riversdk.core.purchase.flow;

import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import org.json.JSONObject;

public class PurchaseEventTracker {
    private static final String TAG = "PurchaseEventHandler";

    public static void trackDollarsFromJson(JSONObject json) {
        if (json != null) {
            // optString returns an empty string for a missing key, so both a missing and an empty
            // "money" skip tracking.
            String money = json.optString("money");
            LogHelper.i(TAG, "purchase dollars=" + money);
            if (!TextUtils.isEmpty(money)) {
                try {
                    // For example "4.99" is tracked as 4.99f; a non-numeric value throws
                    // NumberFormatException, which is caught and only printed.
                    RiverDataMonitor.getInstance().trackNDollars(Float.valueOf(money));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void trackPurchaseFailure(PurchaseInfo purchaseInfo, int detailCode, String detailMessage) {
        // For example code 5 and message "timeout" give "[5]timeout"; the detail code goes into
        // the text, while the reported code is always 20001 with platform THIRD_PARTY.
        String message = "[" + detailCode + "]" + detailMessage;
        RiverDataMonitor.getInstance().trackPurchaseFailed(purchaseInfo, Platform.THIRD_PARTY, 20001, message);
    }
}
