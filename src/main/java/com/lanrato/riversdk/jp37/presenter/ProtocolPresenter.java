/*
 * Handles the user agreement screen's actions: it opens the agreement page in the SDK web view at
 * the URL from JPWebParamsWrapper, and records acceptance or refusal through JPLoginDao.
 */
package com.lanrato.riversdk.jp37.presenter;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.jp37.login.dao.JPLoginDao;
import com.lanrato.riversdk.jp37.web.JPWebParamsWrapper;
import com.lanrato.riversdk.jp37.web.JPWebViewLauncher;

/**
 * 用户政策关联操作
 * Title: ProtocolPresenter
 */
public class ProtocolPresenter {
    public static final String TAG = "ProtocolPresenter";

    public void openProtocol(Activity activity) {
        LogHelper.i(TAG, "openProtocol");
        JPWebViewLauncher.launchWebViewActivity(activity, JPWebParamsWrapper.getItemUrl());
    }

    public void openPrivacy(Activity activity) {
        LogHelper.i(TAG, "openPrivacy");
    }

    public void agreeProtocol(Activity activity) {
        LogHelper.i(TAG, "agreeProcotol");
        JPLoginDao.getInstance().setAgreementState(activity, true);
    }

    public void disagreeProtocol(Activity activity) {
        LogHelper.i(TAG, "disagreeProcotol");
        // Refusal stores false rather than clearing the state, so it overwrites an earlier
        // acceptance.
        JPLoginDao.getInstance().setAgreementState(activity, false);
    }

}
