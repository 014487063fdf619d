package com.lanrato.riversdk.core.purchase.presenter;

import android.app.Activity;

import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.presenter.IActivityPresenter;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.functions.facebook.FacebookWrapper;
import com.google.ads.conversiontracking.AdWordsConversionReporter;

import java.util.Map;

public abstract class PurchasePresenter implements IActivityPresenter {

    /**
     * Implementations report the outcome through purchaseCallback.
     */
    public abstract void startPurchase(Activity activity, String requestPurchaseUrl, PurchaseInfo purchaseInfo, PurchaseCallback purchaseCallback);

    public interface PurchaseCallback {
        void onSuccess(Map<String, String> productInfo);

        void onFailure(int code, String errMsg);
    }

    /**
     * Fires the AdWords and Facebook first-purchase events at most once per installation, because
     * the flag lives in preferences.
     */
    public void reportFirstPurchase(Activity context) {
        PurchaseDao dao = new PurchaseDao();
        boolean isFirstPurchase = dao.getFirstPurchase(context);
        if (isFirstPurchase) {
            // 本地标识为true后，然后置为false，确保每次安装的应用只发送一次
            dao.setFirstPurchase(context, false);
            // adwords first purchase event
            String adword_app_id = SDKInformation.getInstance().getSdkConfigMap().getStringData("ADWORDS_APP_ID");
            String purchase_label = SDKInformation.getInstance().getSdkConfigMap().getStringData("ADWORDS_PURCHASE_LABEL");
            // The conversion value is fixed at "1.00" for every first purchase, whatever the real
            // price.
            AdWordsConversionReporter.reportWithConversionId(context.getApplicationContext(), adword_app_id, purchase_label, "1.00", true);
            FacebookWrapper.getInstance().logPurchaseEvent(context);
        }
    }
}
