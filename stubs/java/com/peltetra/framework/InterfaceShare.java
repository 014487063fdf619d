// Stand-in of the RSDK host framework: the share plug-in contract.
package com.peltetra.framework;

import java.util.Hashtable;

public interface InterfaceShare {
    String getPluginId();

    String getPluginVersion();

    String getSDKVersion();

    void setDebugMode(boolean debug);

    void share(Hashtable<String, String> info);
}
