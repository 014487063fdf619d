// Stand-in of the RSDK host framework: share results to the game.
package com.peltetra.framework;

import com.peltetra.framework.controller.impl.RSDKPlatform;

public class ShareWrapper {
    public static void onShareResult(InterfaceShare adapter, int code, String msg) {
        RSDKPlatform.getInstance().onResult(RSDKPlatform.SHARE, code, msg);
    }
}
