// Stand-in of the RSDK host framework: the game's pay calls; with several pay plug-ins the game's
// player picks one in RSDKIAPActivity.
package com.peltetra.framework.java;

import android.app.Activity;
import android.content.Intent;

import com.peltetra.Util.SerializableMap;
import com.peltetra.framework.IAPWrapper;
import com.peltetra.framework.InterfaceIAP;
import com.peltetra.framework.Wrapper;
import com.peltetra.framework.controller.RSDKStatus;
import com.peltetra.framework.controller.impl.RSDKPlatform;
import com.peltetra.ui.RSDKIAPActivity;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class RSDKIAP {
    private static RSDKIAP instance;

    public static synchronized RSDKIAP getInstance() {
        if (instance == null) instance = new RSDKIAP();
        return instance;
    }

    /** Pays with the only pay plug-in, or the one picked before; else opens the chooser. */
    public void payForProduct(Map<String, String> info) {
        List<Map<String, String>> pays = Wrapper.getPluginConf(RSDKPlatform.PAY);
        String pluginId = RSDKPlatform.getInstance().getCurrentPayPluginId();
        if (pluginId == null && pays.size() == 1) pluginId = pays.get(0).get("pluginId");
        if (pluginId == null) {
            showPayUI(info);
        } else {
            payForProduct(pluginId, info);
        }
    }

    public void payForProduct(String pluginId, Map<String, String> info) {
        Object plugin = RSDKPlatform.getInstance().getPlugin(pluginId);
        if (!(plugin instanceof InterfaceIAP)) {
            IAPWrapper.onPayResult(null, 1, "no pay plug-in " + pluginId);
            return;
        }
        Hashtable<String, String> table = new Hashtable<>();
        for (Map.Entry<String, String> e : info.entrySet()) {
            if (e.getKey() != null && e.getValue() != null) table.put(e.getKey(), e.getValue());
        }
        ((InterfaceIAP) plugin).payForProduct(table);
    }

    /** Opens the pay-plug-in chooser for the order, unless it is open. */
    public void showPayUI(Map<String, String> info) {
        if (RSDKStatus.isPayUIShowing) return;
        RSDKStatus.isPayUIShowing = true;
        Activity activity = RSDKPlatform.getInstance().getActivity();
        Intent intent = new Intent(activity, RSDKIAPActivity.class);
        intent.putExtra("orientation", activity.getResources().getConfiguration().orientation);
        intent.putExtra("map", new SerializableMap(info));
        activity.startActivity(intent);
    }
}
