// Stand-in of the RSDK host framework: the pay plug-in contract.
package com.peltetra.framework;

import java.util.Hashtable;

public interface InterfaceIAP {
    String getOrderId();

    String getPluginId();

    String getPluginVersion();

    String getSDKVersion();

    void payForProduct(Hashtable<String, String> info);

    void setDebugMode(boolean debug);
}
