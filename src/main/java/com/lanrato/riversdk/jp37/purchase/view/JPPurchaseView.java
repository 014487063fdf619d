/*
 * Shows the purchase screen for this setup. It pairs the base PurchaseView with a
 * PurchasePresenter running JPPurchaseBusiness, inflates a loading layout with an animated image,
 * and starts the purchase as soon as the view is created.
 */
package com.lanrato.riversdk.jp37.purchase.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.purchase.presenter.PurchasePresenter;
import com.lanrato.riversdk.core.purchase.view.PurchaseView;
import com.lanrato.riversdk.jp37.purchase.impl.JPPurchaseBusiness;

public class JPPurchaseView extends PurchaseView {
    public static final String TAG = "JPPurchaseView";

    public JPPurchaseView(Activity activity, Bundle params) {
        super(activity, params);
        presenter = new PurchasePresenter(new JPPurchaseBusiness());
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        initView(activity);
        // The purchase starts only after the layout and loading animation are set up, so the
        // spinner is already showing while the payment flow runs.
        purchase(activity);
    }

    private void initView(Activity activity){
        inflate(activity, ResourceUtils.getLayoutId(activity,"k1_sdk_activity_googlepay"), this);

        ImageView loadingImg = (ImageView) findViewById(ResourceUtils.getResourceId(activity,"iv_pay_loading"));
        showAnim(loadingImg);
    }


}
