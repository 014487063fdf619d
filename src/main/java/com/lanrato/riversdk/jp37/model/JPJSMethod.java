/*
 * Exposes methods to a WebView page's JavaScript. Each bridge method logs its arguments, moves
 * onto the UI thread through the attached activity, and hands the raw JSON string to one
 * JPJSPresenter, which this object creates and keeps for its lifetime. Answers flow back through a
 * JSCallback that forwards the page-named callback function and a result JSON string to
 * invokeJSMethod from SDKJSMethod. Calls that arrive while no activity is attached are dropped
 * without an answer.
 */
package com.lanrato.riversdk.jp37.model;

import android.webkit.JavascriptInterface;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.presenter.BasePresenter.JSCallback;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.jp37.presenter.JPJSPresenter;

public class JPJSMethod extends SDKJSMethod {

	public static final String TAG = "JPJSMethod";
	
	private JPJSPresenter mPresenter = new JPJSPresenter();
	
	@JavascriptInterface
	public void closeWebview(){
		if (getActivity()!=null) {
			// getActivity() is called again inside run, so the presenter gets whatever activity is
			// attached when the task actually runs on the UI thread.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mPresenter.closeWebview(getActivity());
				}
			});
		}
	}
	
	/**
	 * Bridge calls arrive on the page's script thread; the SDK work they start (dialogs, sign-in,
	 * requests) runs on the UI thread. With no activity attached the call does nothing.
	 */
	private void runOnUiThread(Runnable runnable) {
		if (getActivity()!=null) {
			getActivity().runOnUiThread(runnable);
		}
	}

	@JavascriptInterface
	public void bindInit(String params) {
		LogHelper.i(TAG, "bindInit params = " + params);
		runOnUiThread(() -> mPresenter.bindInit(getActivity(), params, new JSCallback() {
			@Override
			public void onFinished(String callback, String extra) {
				// callback is the function name the page sent in its "callback" field, and extra
				// is the serialized result JSON.
				invokeJSMethod(callback, extra);
			}
		}));
	}
	
	@JavascriptInterface
	public void bindAccount(String params) {
		LogHelper.i(TAG, "bindAccount params = " + params);
		runOnUiThread(() -> mPresenter.bindAccount(getActivity(), params, new JSCallback() {
			@Override
			public void onFinished(String callback, String extra) {
				invokeJSMethod(callback, extra);
			}
		}));
	}	
	
	@JavascriptInterface
	public void debindAccount(String params) {
		LogHelper.i(TAG, "debindAccount params = " + params);
		runOnUiThread(() -> mPresenter.debindAccount(getActivity(), params, new JSCallback() {
			@Override
			public void onFinished(String callback, String extra) {
				invokeJSMethod(callback, extra);
			}
		}));
	}
	
	@JavascriptInterface
	public void switchAccount(String params) {
		LogHelper.i(TAG, "swittchAccount");
		runOnUiThread(() -> mPresenter.switchAccount(getActivity(), params, new JSCallback() {
			@Override
			public void onFinished(String callback, String extra) {
				invokeJSMethod(callback, extra);
			}
		}));
	}

	@JavascriptInterface
	public void copyFollowerCode(String params) {
		LogHelper.i(TAG, "copyFollowerCode params = " + params);
		// The presenter copies the code and shows a toast, but the page gets no callback.
		runOnUiThread(() -> mPresenter.copyFollowerCode(getActivity(), params));
	}

	@JavascriptInterface
	public void closeWebview(String params){
		// The params string is ignored, so both overloads close the same way.
		closeWebview();
	}

	@JavascriptInterface
	public void finishedTime(String params){
		LogHelper.i(TAG, "finishedTime params="+params);
	}
}
