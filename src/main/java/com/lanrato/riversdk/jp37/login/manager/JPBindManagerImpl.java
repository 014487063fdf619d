/*
 * Links and unlinks the signed-in account with Facebook, Google Play or Twitter. Each public entry
 * first runs a relogin for the chosen type through JPLoginManagerImpl and only on its success
 * dispatches by type; a bind then gets tokens from that platform's own login, while an unbind goes
 * straight to the server. Both paths build a signed POST from the SDK config map and the current
 * UserInformation, and a reply with result 1 stores the returned bind data through JPLoginDao
 * before the caller gets a map of bind flags and names. Most failures reach onError with code 0;
 * relogin and Google login errors keep their own code, and a Facebook cancel reports -1.
 */
package com.lanrato.riversdk.jp37.login.manager;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.SignUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.callback.AuthCallback;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.functions.googleplay.login.GPLoginProxy;
import com.lanrato.riversdk.functions.twitter.TwitterApi;
import com.lanrato.riversdk.jp37.login.JPLoginManagerImpl;
import com.lanrato.riversdk.jp37.login.dao.JPLoginDao;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds no state of its own: every method is static and reads shared state from the
 * UserInformation and SDKInformation singletons, so results depend on what login has stored there.
 */
public class JPBindManagerImpl {
    
	public static final String TAG = "JPBindManagerImpl";
	
	/**
	 * bind to platform, such as facebook/google
	 * @param activity
	 * @param userType
	 * @param callback
	 */
	public static void bindPlatform(
			final Activity activity, 
			final UserType userType,
			final ResultCallback<Map<String, String>> callback) {
		// Binding waits for the relogin to succeed; its result params are ignored, and the bind
		// request later reads the login account and token from UserInformation instead.
		JPLoginManagerImpl.getInstance().relogin(activity, userType, new ResultCallback<Map<String,String>>(){

			@Override
			public void onSuccess(int resultCode, Map<String, String> params) {
				bind(activity, userType, callback);
			}

			@Override
			public void onError(int resultCode, String msg) {
				// A relogin failure is forwarded with its own code and message, and no platform
				// login is started.
				callback.onError(resultCode, msg);
			}
			
		});
	}
	
	private static void bind(
			final Activity activity, 
			final UserType userType,
			final ResultCallback<Map<String, String>> callback) {
		// A null userType throws NullPointerException at this switch. Types other than the three
		// platforms reach default, start nothing and never answer the callback.
		switch (userType) {
		case FACEBOOK_TYPE:
			bindFacebook(activity, callback);
			break;
			
		case GOOGLE_TYPE:
			bindGooglePlay(activity, callback);
			break;

		case TWITTER_TYPE:
			bindTwitter(activity, callback);

		default:
			break;
		}
	}
	
	/**
	 * unbind from the platform
	 * @param activity
	 * @param userType
	 * @param callback
	 */
	public static void unBindPlatform(
			final Activity activity, 
			final UserType userType,
			final ResultCallback<Map<String, String>> callback) {
		// Same relogin gate as bindPlatform, but an unbind needs no platform login afterwards and
		// posts to the server directly.
		JPLoginManagerImpl.getInstance().relogin(activity, userType, new ResultCallback<Map<String,String>>(){

			@Override
			public void onSuccess(int resultCode, Map<String, String> params) {
				unbind(activity, userType, callback);
			}

			@Override
			public void onError(int resultCode, String msg) {
				callback.onError(resultCode, msg);
			}
			
		});
	}
	
	private static void unbind(final Activity activity, final UserType userType, final ResultCallback<Map<String, String>> callback) {
		switch (userType) {
		case FACEBOOK_TYPE:
			unBindFacebook(activity, callback);
			break;
			
		case GOOGLE_TYPE:
			unBindGoogle(activity, callback);
			break;

		case TWITTER_TYPE:
			unBindTwitter(activity, callback);
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * The class-wide lock shared with bindGooglePlay and bindTwitter covers only the call that
	 * starts the Facebook auth, not callbacks delivered after it returns.
	 */
	private static synchronized void bindFacebook(
			final Activity activity, 
			final ResultCallback<Map<String, String>> callback) {
		JPLoginManagerImpl.getInstance().getAuthHandler(UserType.FACEBOOK_TYPE).auth(activity, new PlatformInfo.Config(UserType.FACEBOOK_TYPE.toString()), 0, new AuthCallback<Bundle>() {
            /**
             * Succ callback
             * @param result accesstoken and other information
             */
            @Override
            public void onSuccess(Bundle result) {
                // A missing key gives null, which StringBuilder appends as the text "null" when
                // the signature is built, so the request is still sent.
                String accessToken = result.getString("accessToken");
                String businessToken = result.getString("businessToken");
                requestServerFacebookBind(activity, accessToken, businessToken, callback);
            }

            /**
             * failed callback
             */
            @Override
            public void onFailure(int code, String msg) {
                // An empty failure message is replaced by the network error text looked up by name
                // in the app's string resources; the platform's code is dropped in favour of 0.
                if (StringUtils.isEmpty(msg)) {
                	msg = activity.getString(ResourceUtils.getStringId(activity, "k1_network_error_notice"));
                }
                callback.onError(0, msg);
            }

            /**
             * cancel callback
             */
            @Override
            public void onCancel() {
                // Cancel uses -1 so a caller can tell a user cancel from a failure, which reports
                // 0.
                String msg = activity.getString(ResourceUtils.getStringId(activity, "k1_sdk_cancel_text"));
                callback.onError(-1, msg);
            }
        });
	}
	
	private static synchronized void bindGooglePlay(
			final Activity activity,
			final ResultCallback<Map<String, String>> callback) {
		// The server client id comes from a string resource looked up by name at runtime, so the
		// app must define it for the Google login to be set up.
		String server_client_id = activity.getString(ResourceUtils.getStringId(activity, "google_play_server_client_id"));
		GPLoginProxy.getInstance().login(activity, server_client_id, new GPLoginProxy.LoginCallback() {

			@Override
			public void onFailure(int code, String msg) {
				callback.onError(code, msg);
			}

			@Override
			public void onSuccess(Bundle bundle) {
				// Both values go to the server; the auth code is sent under the key "code".
				String authCode = bundle.getString("authCode");
				String idToken = bundle.getString("idToken");
				requestServerGoogleBind(activity, authCode, idToken, callback);
			}
		});
	}
	
	/**
	 * perform Twitter bind
	 * @param activity
	 * @param cb
	 */private static synchronized void bindTwitter(final Activity activity,
	        final ResultCallback<Map<String, String>> cb) {
	    TwitterApi.getInstance().login(activity, new TwitterApi.TwitterCallback<Bundle>() {
	        /**
	         * bind succ
	         */
	        @Override
	        public void onSuccess(Bundle bundle) {
	            // The Twitter login hands back its token and secret under these two keys; both are
	            // signed and sent as authToken and authSecret.
	            String token = bundle.getString("LOGIN_TOKEN");
	            String secret = bundle.getString("LOGIN_SECRET");
	            requestServerTwitterBind(activity, token, secret, cb);
	        }

	        /**
	         * bind failed
	         */
	        @Override
	        public void onFailed(String msg) {
	            cb.onError(0, msg);
	        }
	    });
	}
	
	/**
	 * The three unbind helpers differ only in endpoint and type; the body and signature are built
	 * the same way in requestServerUnbind.
	 */
	private static void unBindFacebook(final Activity activity, final ResultCallback<Map<String, String>> callback) {
		String url = "https://passport.example/facebook/unbind";
		requestServerUnbind(activity, url, UserType.FACEBOOK_TYPE, callback);
	}
	
	private static void unBindGoogle(final Activity activity, final ResultCallback<Map<String, String>> callback) {
		String url = "https://passport.example/google/unbind";
		requestServerUnbind(activity, url, UserType.GOOGLE_TYPE, callback);
	}
	
	private static void unBindTwitter(final Activity activity, final ResultCallback<Map<String, String>> callback) {
		String url = "https://passport.example/twitter/unbind";
		requestServerUnbind(activity, url, UserType.TWITTER_TYPE, callback);
	}
	
	private static void requestServerFacebookBind(
			final Activity activity, 
			String accessToken,
			String businessToken,
			final ResultCallback<Map<String, String>> callback) {
		LogHelper.i(TAG, "requestServerFacebookBind");
		// The third platform is set before the request is sent and stays set whether or not the
		// bind succeeds.
		UserInformation.getInstance().setThirdPlatform("fb");
		String type = "1";
		// Values are read from the SDK config map by key; the secret key is used only inside the
		// signature and is never put in the request bundle.
		String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
		String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
		String gameServerId = UserInformation.getInstance().getServerId();
		String timestamp = ActivityUtils.getTimeStamp();
		String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
		String facebook_app_id = SDKInformation.getInstance().getSdkConfigMap().getStringData("FACEBOOK_APP_ID");
		String loginAccount = UserInformation.getInstance().getLoginAccount();
		String loginToken = UserInformation.getInstance().getLoginToken();
		
		// The signature input is a plain concatenation with no separators in this fixed order, so
		// reordering the appends or adding a field changes the sign value for the same data.
		StringBuilder sb = new StringBuilder();
        sb.append(facebook_app_id);
        sb.append(businessToken);
        sb.append(accessToken);
        sb.append(loginAccount);
        sb.append(loginToken);
        sb.append(gameCode);
        sb.append(timestamp);
        sb.append(secretKey);
        String encryptionSign = SignUtils.sign(sb.toString());
        
        Bundle requestBundle = new Bundle();
        requestBundle.putString("timeStamp", timestamp);
        requestBundle.putString("accessToken", accessToken);
        requestBundle.putString("businessToken", businessToken);
        requestBundle.putString("appId", facebook_app_id);
        requestBundle.putString("loginName", loginAccount);
        requestBundle.putString("loginToken", loginToken);
        requestBundle.putString("sign", encryptionSign);
        // Every bind request sends type "1"; the unbind request sends no type field.
        requestBundle.putString("type", type);
        requestBundle.putString("gameServerId", gameServerId);
        requestBundle.putString("gameId", gameId);
        requestBundle.putString("gameCode", gameCode);
        // 创建请求参数requestEntity
        RequestEntity requestEntity = new RequestEntity(requestBundle);
        
        String url = "https://passport.example/facebook/bind";
        // A network success only means a JSON reply arrived; handleBindSuccess still checks its
        // result field before treating the bind as done.
        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject response) {
				handleBindSuccess(activity, response, UserType.FACEBOOK_TYPE, callback);
            }

            @Override
            public void callbackError(String error) {
            	callback.onError(0, error);
            }
        };
        // The reply is delivered to netCallback, which routes both outcomes to the caller's
        // callback.
        DoRequestUtil.getInstance().doPostRequest(activity, url, requestEntity, true, netCallback);
	}
	
	private static void requestServerGoogleBind(
			final Activity activity, 
			String authCode,
			String idToken,
			final ResultCallback<Map<String, String>> callback) {
		LogHelper.d(TAG, "requestServerGoogleBind");
        // Set request params
		UserInformation.getInstance().setThirdPlatform("google");
		String type = "1";
		String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
		String gameServerId = UserInformation.getInstance().getServerId();
		String timestamp = ActivityUtils.getTimeStamp();
		String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
		String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
		String loginAccount = UserInformation.getInstance().getLoginAccount();
        String loginToken = UserInformation.getInstance().getLoginToken();
		StringBuilder sb = new StringBuilder();
        // Google's signature starts with the auth code and id token instead of the Facebook app id
        // and tokens; the rest of the order matches the other binds.
        sb.append(authCode);
        sb.append(idToken);
        sb.append(loginAccount);
        sb.append(loginToken);
        sb.append(gameCode);
        sb.append(timestamp);
        sb.append(secretKey);
        String encryptionSign = SignUtils.sign(sb.toString());
        Bundle requestBundle = new Bundle();
        requestBundle.putString("timeStamp", timestamp);
        requestBundle.putString("idToken", idToken);
        requestBundle.putString("code", authCode);
        requestBundle.putString("loginName", loginAccount);
        requestBundle.putString("loginToken", loginToken);
        requestBundle.putString("sign", encryptionSign);
        requestBundle.putString("type", type);
        requestBundle.putString("gameServerId", gameServerId);
        requestBundle.putString("gameId", gameId);
        requestBundle.putString("gameCode", gameCode);
        // 创建请求参数requestEntity
        RequestEntity requestEntity = new RequestEntity(requestBundle);
        
        String url = "https://passport.example/google/bind";
        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject response) {
            	handleBindSuccess(activity, response, UserType.GOOGLE_TYPE, callback);
            }

            @Override
            public void callbackError(String error) {
            	callback.onError(0, error);
            }
        };
        DoRequestUtil.getInstance().doPostRequest(activity, url, requestEntity, true, netCallback);
	}
	
	/**
	 * send request to Twitter bind API
	 * @param activity
	 * @param token
	 * @param secret
	 * @param cb
	 */
	private static void requestServerTwitterBind(final Activity activity,
	        String token,
	        String secret,
	        final ResultCallback<Map<String, String>> cb) {
	    LogHelper.i(TAG, "requestServerTwitterBind");

	    UserInformation.getInstance().setThirdPlatform("tw");
	    String type = "1";
	    String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
	    String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
	    String gameServerId = UserInformation.getInstance().getServerId();
	    String timestamp = ActivityUtils.getTimeStamp();
	    String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
	    String loginAccount = UserInformation.getInstance().getLoginAccount();
	    String loginToken = UserInformation.getInstance().getLoginToken();
	    StringBuilder sb = new StringBuilder();
	    // With token "a", secret "b", account "u", login token "t", game code "g", timestamp "9"
	    // and secret key "k", the signed text is "abutg9k".
	    sb.append(token);
	    sb.append(secret);
	    sb.append(loginAccount);
	    sb.append(loginToken);
	    sb.append(gameCode);
	    sb.append(timestamp);
	    sb.append(secretKey);
	    String encryptionSign = SignUtils.sign(sb.toString());

	    Bundle requestBundle = new Bundle();
	    requestBundle.putString("timeStamp", timestamp);
	    requestBundle.putString("loginName", loginAccount);
	    requestBundle.putString("loginToken", loginToken);
	    requestBundle.putString("authToken", token);
	    requestBundle.putString("authSecret", secret);
	    requestBundle.putString("sign", encryptionSign);
	    requestBundle.putString("type", type);
	    requestBundle.putString("gameServerId", gameServerId);
	    requestBundle.putString("gameId", gameId);
	    requestBundle.putString("gameCode", gameCode);
	    // creating request params requestEntity
	    RequestEntity requestEntity = new RequestEntity(requestBundle);
	    String url = "https://passport.example/twitter/bind";
	    NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {

	        @Override
	        public void callbackSuccess(JSONObject response) {
	            handleBindSuccess(activity, response, UserType.TWITTER_TYPE, cb);
	        }

	        @Override
	        public void callbackError(String error) {
	            cb.onError(0, error);
	        }
	    };
	    DoRequestUtil.getInstance().doPostRequest(activity, url, requestEntity, true, netCallback);
	}
	
	/**
	 * The unbind signature covers only account, login token, game code, timestamp and secret key;
	 * no platform token is sent, and the platform is chosen solely by the url.
	 */
	private static void requestServerUnbind(
			final Activity activity, 
			String url,
			final UserType userType,
			final ResultCallback<Map<String, String>> callback) {
		LogHelper.i(TAG, "requestServerUnbind");
		String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameServerId = UserInformation.getInstance().getServerId();
		String timestamp = ActivityUtils.getTimeStamp();
		String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
		String loginAccount = UserInformation.getInstance().getLoginAccount();
        String loginToken = UserInformation.getInstance().getLoginToken();
		StringBuilder sb = new StringBuilder();
        sb.append(loginAccount);
        sb.append(loginToken);
        sb.append(gameCode);
        sb.append(timestamp);
        sb.append(secretKey);
        String encryptionSign = SignUtils.sign(sb.toString());
        Bundle requestBundle = new Bundle();
        requestBundle.putString("timeStamp", timestamp);
        requestBundle.putString("loginName", loginAccount);
        requestBundle.putString("sign", encryptionSign);
        requestBundle.putString("loginToken", loginToken);
        requestBundle.putString("gameServerId", gameServerId);
        requestBundle.putString("gameId", gameId);
        requestBundle.putString("gameCode", gameCode);
        RequestEntity requestEntity = new RequestEntity(requestBundle);
        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject response) {
            	// userType is carried through so the reply is saved and ISLOGOUT is decided for
            	// the platform that was unbound.
            	handleUnbindSuccess(activity, response, userType, callback);
            }

            @Override
            public void callbackError(String error) {
            	callback.onError(0, error);
            }
        };
        DoRequestUtil.getInstance().doPostRequest(activity, url, requestEntity, true, netCallback);
	}
	
	private static void handleBindSuccess(
			Activity activity,
			JSONObject response,
			UserType userType,
			final ResultCallback<Map<String, String>> callback) {
        // optInt returns 0 when result is missing or not a number, so such replies count as
        // failures; only exactly 1 is success.
        int code = response.optInt("result");
        String msg = response.optString("msg");
        JSONObject data = response.optJSONObject("data");
        if (code == 1) {
        	// Saving must come first: saveBindInfo updates UserInformation, and
        	// createBindInfoParams reads the flags from there, so the reverse order would report
        	// the old state. With null data saveBindInfo returns at once, the map stays empty, and
        	// onSuccess still fires with 1.
        	JPLoginDao.getInstance().saveBindInfo(activity, userType, data);
        	callback.onSuccess(1, createBindInfoParams(userType, msg, data));
        } else {
        	bindFailedCallback(activity, userType, msg, data, callback);
        }
	}
	
	private static void bindFailedCallback(
			Activity activity, 
			UserType userType, 
			String msg,
			JSONObject data,
			ResultCallback<Map<String, String>> callback) {
		// Only Twitter failures get a retry path; the others report the server message with code
		// 0.
		if (userType == UserType.TWITTER_TYPE) {
			handleTwitterRequestFailed(activity, data, msg, callback);
		} else {
			callback.onError(0, msg);
		}
	}
	
	private static void handleTwitterRequestFailed(Activity activity, JSONObject data, String msg, ResultCallback<Map<String, String>> callback) {
		if (data != null) {
			String error_code = data.optString("ERROR_CODE");
			// On the matching code the cached Twitter session is cleared and the whole Twitter
			// login and bind restart with the same callback, without another relogin, so the
			// caller hears only from that second attempt.
			if (JPLoginManagerImpl.TWITTER_ERROR_CODE.equals(error_code)) {
			    // clear the cached session
			    TwitterApi.getInstance().clearActiveSession();
			    bindTwitter(activity, callback);
			} else {
				callback.onError(0, msg);
			}
		} else {
			callback.onError(0, msg);
		}
	}
	
	private static void handleUnbindSuccess(Activity activity, JSONObject response,
											final UserType userType, 
											final ResultCallback<Map<String, String>> callback) {
		int code = response.optInt("result");
        String msg = response.optString("msg");
        JSONObject data = response.optJSONObject("data");
        if (code == 1){
        	// An unbind reply is saved exactly like a bind reply; its data carries the updated
        	// flags, names and accounts.
        	JPLoginDao.getInstance().saveBindInfo(activity, userType, data);
            Map<String, String> unbindParams = createBindInfoParams(userType, msg, data);
            // check the current, reset the current user type
            if ("1".equals(UserInformation.getInstance().isBindGooglePlay())) {
            	
            }
            if ("1".equals(UserInformation.getInstance().isBindFacebook())) {
            	
            }
            if ("1".equals(UserInformation.getInstance().isBindTwitter())) {
            	
            }
            
            // Compares the unbound type with the in-memory login type. Logged in with Google and
            // unbinding Google gives ISLOGOUT "1" and switches the in-memory type to
            // ANYNOMOUS_TYPE, while the type saved by JPLoginDao is left untouched here; unbinding
            // Facebook in that case gives "0". ISLOGOUT is added even when data was null.
            if (userType == UserInformation.getInstance().getUserType()) {
            	// the current login user type will be logout
            	unbindParams.put("ISLOGOUT", "1");
            	UserInformation.getInstance().setUserType(UserType.ANYNOMOUS_TYPE);
            } else {
            	unbindParams.put("ISLOGOUT", "0");
            }
            callback.onSuccess(1, unbindParams); 
        } else {
        	callback.onError(0, msg);
        }
	}
	
	/**
	 * create bind information
	 * @param userType
	 * @param msg
	 * @param data
	 * @return
	 */
	private static Map<String, String> createBindInfoParams(UserType userType, String msg, JSONObject data) {
		// Flags and names are read from UserInformation, not from data; data only decides whether
		// anything is filled in. Accounts are never included, and msg is included only when data
		// is present.
		Map<String, String> params = new HashMap<String, String>();
		if (data != null) {
			params.put("msg", msg);
			params.put("IS_BIND_GP", UserInformation.getInstance().isBindGooglePlay());
			params.put("GP_NAME", UserInformation.getInstance().getGpName());
			
			params.put("IS_BIND_FB", UserInformation.getInstance().isBindFacebook());
			params.put("FB_NAME", UserInformation.getInstance().getFbName());
			
			params.put("IS_BIND_TW", UserInformation.getInstance().isBindTwitter());
			params.put("TW_NAME", UserInformation.getInstance().getTwName());
		}
		return params;
	}
}
