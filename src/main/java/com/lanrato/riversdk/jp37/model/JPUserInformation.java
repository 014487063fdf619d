/*
 * Keeps one process-wide in-memory copy of the user's account-binding details (bind flags, names
 * and accounts for gp, fb and tw, plus three extra fields), filled on demand from JPLoginDao. init
 * must run first with any Context; until it stores the application context, every getter skips the
 * store and returns the cached value, which starts empty. Each getter reads the store only while
 * its field is empty, so a non-empty value, whether loaded or set, is returned from memory
 * afterwards. Setters and clearCache change memory only, and clearCache empties every field so the
 * next getter calls reload from the store.
 */
package com.lanrato.riversdk.jp37.model;

import android.content.Context;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.jp37.login.dao.JPLoginDao;

public class JPUserInformation {
    public static final String TAG = "JPUserInformation";
    /**
     * volatile pairs with the double-checked locking in getInstance, so another thread never sees
     * a half-built instance.
     */
    private static volatile JPUserInformation instance;
    /**
     * This zero-length array is used only as the monitor for creating the instance.
     */
    private static byte[] lock = new byte[0];

    private Context appContext;
    private boolean loaded = false;
    private String isBindGp = "";
    private String isBindFb = "";
    private String isBindTw = "";
    private String gpName = "";
    private String fbName = "";
    private String twName = "";

    private String gpAccount = "";
    private String fbAccount = "";
    private String twAccount = "";

    private String extraName = "";
    private String extraAccount = "";
    private String extraToken = "";

    private JPLoginDao store = JPLoginDao.getInstance();

    private JPUserInformation() {
    }

    public static JPUserInformation getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both passed the first
            // check from each creating an instance.
            synchronized (lock) {
                if (instance == null) {
                    instance = new JPUserInformation();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // Only the first context is kept, and only as its application context, so the singleton
        // does not hold on to an activity.
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }

        if (store == null) {
            store = JPLoginDao.getInstance();
        }

        if (!loaded) {
        }

    }

    public void clearCache() {
        isBindGp = "";
        isBindFb = "";
        isBindTw = "";
        gpName = "";
        fbName = "";
        twName = "";

        gpAccount = "";
        fbAccount = "";
        twAccount = "";

        extraName = "";
        extraAccount = "";
        extraToken = "";
    }


    /**
     * The bind flags are "1" for bound.
     */
    public String getIsBindGp() {
        // Lazy load: while the field is still "" after init, the first call reads the store and
        // caches the result. If the store also gives an empty value, every later call asks the
        // store again.
        if (StringUtils.isEmpty(isBindGp) && appContext != null && store != null) {
            isBindGp = store.getBindGp(appContext);
        }
        return isBindGp;
    }

    public String getIsBindFb() {
        if (StringUtils.isEmpty(isBindFb) && appContext != null && store != null) {
            isBindFb = store.getBindFb(appContext);
        }
        return isBindFb;
    }

    public String getIsBindTw() {
        if (StringUtils.isEmpty(isBindTw) && appContext != null && store != null) {
            isBindTw = store.getBindTw(appContext);
        }
        return isBindTw;
    }

    public String getGpName() {
        if (StringUtils.isEmpty(gpName) && appContext != null && store != null) {
            gpName = store.getGpName(appContext);
        }
        return gpName;
    }

    /**
     * Writes memory only; setting "" makes the next getGpName fall back to the store.
     */
    public void setGpName(String gpName) {
        this.gpName = gpName;
    }

    public String getFbName() {
        if (StringUtils.isEmpty(fbName) && appContext != null && store != null) {
            fbName = store.getFbName(appContext);
        }
        return fbName;
    }

    public void setFbName(String fbName) {
        this.fbName = fbName;
    }

    public String getTwName() {
        if (StringUtils.isEmpty(twName) && appContext != null && store != null) {
            twName = store.getTwName(appContext);
        }
        return twName;
    }

    public void setTwName(String twName) {
        this.twName = twName;
    }

    public String getGpAccount() {
        if (StringUtils.isEmpty(gpAccount) && appContext != null && store != null) {
            gpAccount = store.getGpAccount(appContext);
        }
        return gpAccount;
    }

    public void setGpAccount(String gpAccount) {
        this.gpAccount = gpAccount;
    }

    public String getFbAccount() {
        if (StringUtils.isEmpty(fbAccount) && appContext != null && store != null) {
            fbAccount = store.getFbAccount(appContext);
        }
        return fbAccount;
    }

    public void setFbAccount(String fbAccount) {
        this.fbAccount = fbAccount;
    }

    public String getTwAccount() {
        if (StringUtils.isEmpty(twAccount) && appContext != null && store != null) {
            twAccount = store.getTwAccount(appContext);
        }
        return twAccount;
    }

    public void setTwAccount(String twAccount) {
        this.twAccount = twAccount;
    }
    
    public void setExtraName(String extraName){
    	this.extraName = extraName;
    }
    
    public String getExtraName() {
        if (StringUtils.isEmpty(extraName) && appContext != null && store != null) {
        	extraName = store.getGpAccount(appContext);
        }
        return extraName;
    }
    
    public void setExtraAccount(String extraAccount){
    	this.extraAccount = extraAccount;
    }
    
    public String getExtraAccount() {
        if (StringUtils.isEmpty(extraAccount) && appContext != null && store != null) {
        	extraAccount = store.getFbAccount(appContext);
        }
        return extraAccount;
    }
    
    public void setExtraToken(String extraToken){
    	this.extraToken = extraToken;
    }
    
    public String getExtraToken() {
        if (StringUtils.isEmpty(extraToken) && appContext != null && store != null) {
        	extraToken = store.getTwAccount(appContext);
        }
        return extraToken;
    }
}
