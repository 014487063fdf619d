/*
 * Holds one popup ad entry, as Gson fills it from each element of the config's adList.
 * PopupManager reads only some fields: it matches eventName against the triggered event, checks
 * the current time against adStartTime and adEndTime, and joins popupId values into tracking
 * strings.
 */
package com.lanrato.riversdk.core.popup;

import java.util.List;

public class PopupAdInfo {
    private List<String> picUrl;
    private int prority;
    private int openType;
    private String forwardLink;
    /**
     * Compared with String.equals against the event passed to PopupManager, so matching is exact
     * and case-sensitive, and an entry whose name is null never matches.
     */
    private String eventName;
    private int hideAfterComplete;
    /**
     * Start and end are compared with System.currentTimeMillis(), so they are epoch milliseconds.
     * Both bounds are exclusive: an ad with start 1000 and end 2000 is active at 1500 but not at
     * 1000 or at 2000.
     */
    private long adStartTime;
    private long adEndTime;
    /**
     * Sent in tracking data as a pipe-joined list, so ids 7 and 9 become "7|9".
     */
    private long popupId;
    private String adType;

    public List<String> getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(List<String> picUrl) {
        this.picUrl = picUrl;
    }

    public int getPrority() {
        return prority;
    }

    public void setPrority(int prority) {
        this.prority = prority;
    }

    public int getOpenType() {
        return openType;
    }

    public void setOpenType(int openType) {
        this.openType = openType;
    }

    public String getForwardLink() {
        return forwardLink;
    }

    public void setForwardLink(String forwardLink) {
        this.forwardLink = forwardLink;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public int getHideAfterComplete() {
        return hideAfterComplete;
    }

    public void setHideAfterComplete(int hideAfterComplete) {
        this.hideAfterComplete = hideAfterComplete;
    }

    public long getAdStartTime() {
        return adStartTime;
    }

    public void setAdStartTime(long adStartTime) {
        this.adStartTime = adStartTime;
    }

    public long getAdEndTime() {
        return adEndTime;
    }

    public void setAdEndTime(long adEndTime) {
        this.adEndTime = adEndTime;
    }

    public long getPopupId() {
        return popupId;
    }

    public void setPopupId(long popupId) {
        this.popupId = popupId;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    @Override
    public String toString() {
        return "PopupAdInfo{" +
                "picUrl=" + picUrl +
                ", prority=" + prority +
                ", openType=" + openType +
                ", forwardLink='" + forwardLink + '\'' +
                ", eventName='" + eventName + '\'' +
                ", hideAfterComplete=" + hideAfterComplete +
                ", adStartTime=" + adStartTime +
                ", adEndTime=" + adEndTime +
                ", popupId=" + popupId +
                ", adType='" + adType + '\'' +
                '}';
    }
}
