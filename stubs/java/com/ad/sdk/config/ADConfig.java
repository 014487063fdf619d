// Stand-in for the in-house ad module's ADConfig (com.ad.sdk), not the real library.
package com.ad.sdk.config;

/**
 * AdWords and AppsFlyer settings handed to ADManager.init.
 */
public class ADConfig {

    private boolean adWordsEnabled;
    private String adWordsAppId;
    private String installLabel;
    private String installValue;

    private boolean appsFlyerEnabled;
    private String appsFlyerDevKey;

    public void setAdWords(boolean enable, String appId, String installLabel, String installValue) {
        this.adWordsEnabled = enable;
        this.adWordsAppId = appId;
        this.installLabel = installLabel;
        this.installValue = installValue;
    }

    public void setAppsFlyer(boolean enable, String devKey) {
        this.appsFlyerEnabled = enable;
        this.appsFlyerDevKey = devKey;
    }

    public boolean isAppsFlyerEnabled() {
        return appsFlyerEnabled;
    }
}
