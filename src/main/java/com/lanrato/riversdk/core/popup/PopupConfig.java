/*
 * Top-level popup settings that Gson fills from the "sdkPopup" object. PopupManager uses the
 * counts and intervals to decide whether a popup may show, requires popupLink to be present, and
 * treats adInfoList as the candidate ads.
 */
package com.lanrato.riversdk.core.popup;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PopupConfig {
    private int orientation;
    private int hideWithinDays;
    /**
     * Seconds after a finished popup before its activity is finished automatically. A value of 0
     * or less disables this, and 5 gives a 5000 ms delay.
     */
    private int autoDismiss;
    /**
     * Minimum whole hours since the last shown popup. Elapsed time is truncated, so with a value
     * of 2 a popup shown 119 minutes ago still blocks the next one.
     */
    private int showInterval;
    /**
     * A popup is blocked once today's count reaches this value, so 0 blocks every popup.
     */
    private int maxTimesInDay;
    /**
     * Must be non-empty, or tryShowPopup attempts no popup at all.
     */
    private String popupLink;
    /**
     * Read from the "adList" key, which is the same key buildDeliverPopupConfig rewrites.
     */
    @SerializedName("adList")
    private List<PopupAdInfo> adInfoList;

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getHideWithinDays() {
        return hideWithinDays;
    }

    public void setHideWithinDays(int hideWithinDays) {
        this.hideWithinDays = hideWithinDays;
    }

    public int getAutoDismiss() {
        return autoDismiss;
    }

    public void setAutoDismiss(int autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    public int getShowInterval() {
        return showInterval;
    }

    public void setShowInterval(int showInterval) {
        this.showInterval = showInterval;
    }

    public int getMaxTimesInDay() {
        return maxTimesInDay;
    }

    public void setMaxTimesInDay(int maxTimesInDay) {
        this.maxTimesInDay = maxTimesInDay;
    }

    public List<PopupAdInfo> getAdInfoList() {
        return adInfoList;
    }

    public void setAdInfoList(List<PopupAdInfo> adInfoList) {
        this.adInfoList = adInfoList;
    }

    public String getPopupLink() {
        return popupLink;
    }

    public void setPopupLink(String popupLink) {
        this.popupLink = popupLink;
    }

    @Override
    public String toString() {
        return "PopupConfig{" +
                "orientation=" + orientation +
                ", hideWithinDays=" + hideWithinDays +
                ", autoDismiss=" + autoDismiss +
                ", showInterval=" + showInterval +
                ", maxTimesInDay=" + maxTimesInDay +
                ", popupLink='" + popupLink + '\'' +
                ", adInfoList=" + adInfoList +
                '}';
    }
}
