/*
 * Checks with the server whether the game package needs an update and, if so, offers a browser
 * download. update starts a signed POST through getGameVersionUpdateStatus. Its NetCallback turns
 * a response whose "result" is 1 into onSuccess with the "data" object, and anything else into
 * onError. handleCallbackSuccess shows a MaterialDialog only when "UPDATE" is 1 and "DOWNLOAD_URL"
 * is non-empty; the dialog's button opens that URL with ACTION_VIEW. Failures are only logged, and
 * the caller gets no result either way.
 */
package com.lanrato.riversdk.core.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.lanrato.riversdk.common.encrypt.SignUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.view.MaterialDialog;

import org.json.JSONObject;

public class UpdatePlugin {
	public static final String TAG = "UpdatePlugin";

	/**
	 * @param url         请求地址
	 * @param title       升级提示标题
	 * @param msg         升级提示信息
	 * @param confirmText 确定按钮文本
	 */
	public static void update(final Activity activity, String url, final String title, final String msg, final String confirmText) {
		LogHelper.i(TAG, "update url = " + url);
		getGameVersionUpdateStatus(activity, url, new ResultCallback<JSONObject>() {
			@Override
			public void onSuccess(int code, JSONObject jsonObject) {
				handleCallbackSuccess(activity, jsonObject, title, msg, confirmText);
			}

			@Override
			public void onError(int code, String msg) {
				// Error paths only log, so a failed check shows nothing to the user.
				LogHelper.i(TAG, "update onError statusCode = " + code + " errorMsg = " + msg);
			}
		});
	}

	/**
	 * 检测游戏版本升级状态
	 *
	 * @param context
	 * @param url
	 * @param callback
	 */
	private static void getGameVersionUpdateStatus(Activity context, String url, final ResultCallback<JSONObject> callback) {
		LogHelper.i(TAG, "getGameVersionUpdateStatus");
		String packageName = context.getPackageName();
		String version = SDKInformation.getInstance().getPackageVersion();
		String timeStamp = ActivityUtils.getTimeStamp();
		String platForm = SDKInformation.getInstance().getDeviceType();
		String productId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
		String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");

		// The signed string joins packageName, device type, product id, timestamp, version and
		// secret key in that order with no separators. The server must rebuild the same order to
		// verify sign, and the secret key goes only into the signature, never into the request
		// fields.
		String originalSign = packageName + platForm + productId + timeStamp + version + secretKey;
		String sign = SignUtils.sign(originalSign);

		Bundle bundle = new Bundle();
		bundle.putString("timeStamp", timeStamp);
		bundle.putString("gameId", productId);
		bundle.putString("packageName", packageName);
		bundle.putString("packageVersion", version);
		bundle.putString("sign", sign);

		RequestEntity httpRequestEntity = new RequestEntity(bundle);

		NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
			@Override
			public void callbackSuccess(JSONObject response) {
				LogHelper.i(TAG, "getGameVersionUpdateStatus callbackSuccess result:" + (response == null ? "null" : response.toString()));

				// A null response calls neither onSuccess nor onError, so the check ends silently.
				if (response != null) {
					// optInt returns 0 when "result" is missing, which sends the response down the
					// error path.
					int result = response.optInt("result");
					String msgStr = response.optString("msg");

					if (result == 1) {
						// "data" may be absent; null then reaches handleCallbackSuccess, which
						// does nothing.
						callback.onSuccess(1, response.optJSONObject("data"));
					} else {
						callback.onError(0, msgStr);
					}
				}
			}

			@Override
			public void callbackError(String msg) {
				LogHelper.i(TAG, "getGameVersionUpdateStatus callbackError:" + msg);
				callback.onError(0, msg);
			}
		};

		DoRequestUtil.getInstance().doPostRequest(context, url, httpRequestEntity, netCallback);
	}

	private static void handleCallbackSuccess(final Activity activity, JSONObject data, final String title, final String msg, final String confirmText) {
		if (data != null) {
			// A missing "UPDATE" reads as 0, so no dialog appears.
			final int update = data.optInt("UPDATE");
			if (update == 1) {
				final String url = data.optString("DOWNLOAD_URL");
				if (StringUtils.isNotEmpty(url)) {
					showUpdateDialog(activity, title, msg, confirmText, url);
				}
			}
		}
	}

	private static void showUpdateDialog(final Activity activity, String title, String msg, String confirmText, final String url) {
		// If the activity is no longer valid when the response arrives, the dialog is skipped and
		// the update offer is lost.
		if (ActivityUtils.isActivityValid(activity)) {
			new MaterialDialog(activity).setTitle(title).setMessage(msg).setPositiveButton(confirmText, new View.OnClickListener() {
				public void onClick(View view) {
					// The dialog has only the confirm button; tapping it hands the server-supplied
					// URL to whichever app handles ACTION_VIEW.
					goUpdate(activity, url);
				}
			}).show();
		}
	}

	/**
	 * 跳转到浏览器更新
	 *
	 * @param activity
	 */
	private static void goUpdate(final Activity activity, String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		activity.startActivity(intent);
	}

}
