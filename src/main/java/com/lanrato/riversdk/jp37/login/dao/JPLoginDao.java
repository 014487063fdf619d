package com.lanrato.riversdk.jp37.login.dao;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.login.dao.LoginDao;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.jp37.model.JPPrefKeys;
import com.lanrato.riversdk.jp37.model.JPUserInformation;

import org.json.JSONObject;

/**
 * Singleton that copies server login and bind fields into the shared UserInformation and stores
 * login flags through the preference helpers it inherits.
 */
public class JPLoginDao extends LoginDao {
    
	public static final String TAG = "Japan37LoginDao";
	
	private static volatile JPLoginDao instance = null;

	private JPLoginDao() {
		
	}
	
	/**
	 * Double-checked locking. It relies on the volatile field so another thread never sees a
	 * partly built instance.
	 */
	public static JPLoginDao getInstance() {
		if (instance == null) {
			synchronized (JPLoginDao.class) {
				if (instance == null) {
					instance = new JPLoginDao();
				}
			}
		}
		return instance;
	}

	/**
	 * optString returns an empty string for a missing key, so a field absent from dataObject
	 * clears the cached value instead of keeping it. The type argument is not read.
	 */
	public void updateUserBindInfo(UserType type, JSONObject dataObject) throws RuntimeException {
		UserInformation.getInstance().setBindGooglePlay(dataObject.optString("IS_BIND_GP"));
		UserInformation.getInstance().setGpName(dataObject.optString("GP_NAME"));
		UserInformation.getInstance().setGpAccount(dataObject.optString("GP_ACCOUNT"));
		
		UserInformation.getInstance().setBindFacebook(dataObject.optString("IS_BIND_FB"));
		UserInformation.getInstance().setFbName(dataObject.optString("FB_NAME"));
		UserInformation.getInstance().setFbAccount(dataObject.optString("FB_ACCOUNT"));
		
		UserInformation.getInstance().setBindTwitter(dataObject.optString("IS_BIND_TW"));
		UserInformation.getInstance().setTwName(dataObject.optString("TW_NAME"));
		UserInformation.getInstance().setTwAccount(dataObject.optString("TW_ACCOUNT"));
	}
	
	@Override
    public void updateUserProfileInApps(Context context, UserType userType, JSONObject dataObject) {
	    if (dataObject == null) {
	        LogHelper.e(TAG, "updateUserProfileInApps data is null!");
	        return;
	    }
	    LogHelper.i(TAG, "updateUserProfileInApps uid:" + dataObject.optString("UID"));
	    UserInformation.getInstance().setUserId(dataObject.optString("UID"));
	    UserInformation.getInstance().setTimeStamp(dataObject.optString("TIMESTAMP"));
	    UserInformation.getInstance().setLoginAccount(dataObject.optString("LOGIN_ACCOUNT"));
	    UserInformation.getInstance().setGameToken(dataObject.optString("GAME_TOKEN"));
	    UserInformation.getInstance().setLoginToken(dataObject.optString("LOGIN_TOKEN"));

	    // Login status is set before the user type. A null userType leaves both the in-memory
	    // and the saved type unchanged.
	    UserInformation.getInstance().setLoginStatus(true);

	    // Update current login and default login.
	    if (userType != null) {
	        UserInformation.getInstance().setUserType(userType);
	    }

	    // Clear deeplink flag and update data
	    UserInformation.getInstance().setDeeplinkFlag(0);
	    // Write local data.
	    setUserType(context, userType);
	    setAutoLoginFlag(context, true);
	    setFirstLoginFlag(context, 0);
	    UserInformation.getInstance().setDeeplinkFlag(0);
	}
	
	/**
	 * cache the agreement state
	 * @param context
	 * @param state
	 */
	public void setAgreementState(Context context, boolean state) {
	    setBool(context, JPPrefKeys.AGREEMENT_STATE, state);
	}

	/**
	 * get the agreement state
	 * @param context
	 * @return the agreement state
	 */
	public boolean getAgreementState(Context context) {
	    // Returns false until a value has been stored.
	    return getBool(context, JPPrefKeys.AGREEMENT_STATE, false);
	}

	/**
	 * cache the migrate code login state
	 * @param context
	 * @param state
	 */
	public void setMigrateCodeLoginState(Context context, boolean state) {
	    setBool(context, JPPrefKeys.FIRST_MIGRATE_CODE_LOGIN, state);
	}

	/**
	 * get the migrate code login state
	 * @param context
	 * @return the migrate code login state
	 */
	public boolean getMigrateCodeLoginState(Context context) {
	    return getBool(context, JPPrefKeys.FIRST_MIGRATE_CODE_LOGIN, false);
	}

	/**
	 * Clears the saved account: no auto login, empty account and password.
	 */
	public void clearUserInfo(Context context) {
	    setAutoLoginFlag(context, false);
	    setAccount(context, "");
	    setPwd(context, "");
	}

	/**
	 * Keeps the bind flags, names and accounts of a reply in memory and in the store, where
	 * JPUserInformation reads them.
	 */
	public void saveBindInfo(Context context, UserType type, JSONObject dataObject) {
	    if (dataObject == null) {
	        return;
	    }
	    updateUserBindInfo(type, dataObject);
	    String[][] keys = {{"IS_BIND_GP", JPPrefKeys.IS_BIND_GP}, {"GP_NAME", JPPrefKeys.GP_NAME}, {"GP_ACCOUNT", JPPrefKeys.GP_ACCOUNT},
	            {"IS_BIND_FB", JPPrefKeys.IS_BIND_FB}, {"FB_NAME", JPPrefKeys.FB_NAME}, {"FB_ACCOUNT", JPPrefKeys.FB_ACCOUNT},
	            {"IS_BIND_TW", JPPrefKeys.IS_BIND_TW}, {"TW_NAME", JPPrefKeys.TW_NAME}, {"TW_ACCOUNT", JPPrefKeys.TW_ACCOUNT}};
	    for (String[] key : keys) {
	        setString(context, key[1], dataObject.optString(key[0]));
	    }
	    JPUserInformation.getInstance().clearCache();
	}

	public String getBindGp(Context context) {
	    return getString(context, JPPrefKeys.IS_BIND_GP, "");
	}

	public String getBindFb(Context context) {
	    return getString(context, JPPrefKeys.IS_BIND_FB, "");
	}

	public String getBindTw(Context context) {
	    return getString(context, JPPrefKeys.IS_BIND_TW, "");
	}

	public String getGpName(Context context) {
	    return getString(context, JPPrefKeys.GP_NAME, "");
	}

	public String getFbName(Context context) {
	    return getString(context, JPPrefKeys.FB_NAME, "");
	}

	public String getTwName(Context context) {
	    return getString(context, JPPrefKeys.TW_NAME, "");
	}

	public String getGpAccount(Context context) {
	    return getString(context, JPPrefKeys.GP_ACCOUNT, "");
	}

	public String getFbAccount(Context context) {
	    return getString(context, JPPrefKeys.FB_ACCOUNT, "");
	}

	public String getTwAccount(Context context) {
	    return getString(context, JPPrefKeys.TW_ACCOUNT, "");
	}
}
