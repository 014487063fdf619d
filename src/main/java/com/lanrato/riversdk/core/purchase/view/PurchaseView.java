/*
 * Loading page for a purchase. It keeps the launch Bundle and hands it to the presenter, and
 * forwards activity results and destruction to the same presenter. presenter must be assigned
 * before any of these calls, because each one dereferences it directly.
 */
package com.lanrato.riversdk.core.purchase.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.lanrato.riversdk.core.purchase.presenter.PurchasePresenter;
import com.lanrato.riversdk.core.view.IView;

/**
 * 支付页面: 显示加载中, 由 presenter 执行支付
 */
public class PurchaseView extends IView {

    protected PurchasePresenter presenter;
    private final Bundle params;

    public PurchaseView(Activity activity, Bundle params) {
        super(activity);
        this.params = params;
    }

    public void purchase(Activity activity) {
        presenter.purchase(activity, params);
    }

    /**
     * 加载图标持续旋转
     */
    public void showAnim(ImageView imageView) {
        // The pivot is at half the view's own width and height, so the icon spins around its
        // centre.
        RotateAnimation rotate = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        // A linear interpolator keeps the speed constant, so the endless repeat of one 1000 ms
        // turn shows no slowdown at each restart.
        rotate.setInterpolator(new LinearInterpolator());
        imageView.startAnimation(rotate);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        presenter.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onDestroy(Activity activity) {
        presenter.onDestroy(activity);
    }
}
