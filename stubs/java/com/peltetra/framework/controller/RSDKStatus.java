// Stand-in of the RSDK host framework: shared UI state.
package com.peltetra.framework.controller;

public class RSDKStatus {
    /** True while the pay-plug-in chooser (RSDKIAPActivity) is open. */
    public static boolean isPayUIShowing = false;
}
