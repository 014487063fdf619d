// Stand-in for the in-house ad module's ADConfig (com.ad.sdk), not the real library.
package com.ad.sdk.config;

/**
 * AdWords and AppsFlyer settings handed to ADManager.init. The stand-in uses only whether AppsFlyer
 * is on (for its unique id); AdWords conversion tracking has nothing to report here.
 */
public class ADConfig {

    private boolean appsFlyerEnabled;

    public void setAdWords(boolean enable, String appId, String installLabel, String installValue) {
    }

    public void setAppsFlyer(boolean enable, String devKey) {
        this.appsFlyerEnabled = enable;
    }

    public boolean isAppsFlyerEnabled() {
        return appsFlyerEnabled;
    }
}
