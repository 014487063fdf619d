/*
 * Shows a full-screen welcome banner for an account, anchored at the top, slides it in, and after
 * a delay slides it out and dismisses it. show(accountId) sets the text, starts the enter
 * animation and hands a sleeping task to a background thread. When the sleep ends, the task posts
 * hide() to the UI thread, whose exit animation dismisses the dialog and notifies the optional
 * OnFinishListener. Touches on the dialog are forwarded to the activity, and the back key is
 * ignored, so the banner does not close early.
 */
package com.lanrato.riversdk.jp37.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.view.BaseDialog;

/**
 * @Description: 欢迎弹窗
 */
public class WelcomeDialog extends BaseDialog {
    public static final String TAG = "WelcomeDialog";
    private Activity activity;
    private ImageView logoView;

    private RelativeLayout welcomeLayout;
    private TextView welcomeText;
    /**
     * Wait in milliseconds before the exit starts, counted from when the background task runs. The
     * task reads it only at that point, so setTime must be called before show to affect that show.
     */
    private int delayMillis = 3*1000;
    /**
     * One task instance is created per dialog and handed to the background executor on each show.
     */
    private DelayedHideTask hideTask;
    private OnFinishListener listener;

    public interface OnFinishListener {
        void onFinished();
    }

    /**
     * 初始化欢迎弹窗
     * @param activity
     * @param listener
     */
    public WelcomeDialog(Activity activity,OnFinishListener listener) {
        super(activity, ResourceUtils.getStyleId(activity, "k1_mf_dialog_style"));
        this.activity = activity;
        this.listener = listener;

        initViews();
        // Full-screen mode is applied after initViews has set the content view.
        fullScreen();

        hideTask = new DelayedHideTask();
    }

    public WelcomeDialog(Activity activity) {
        this(activity,null);
    }

    /**
     * 初始化弹窗UI
     */
    private void initViews(){
        View contentView = LayoutInflater.from(activity).
                inflate(ResourceUtils.getLayoutId(activity,"k1_sdk_layout_welcome"), null);
        setContentView(contentView);

        welcomeLayout = (RelativeLayout) contentView.findViewById(ResourceUtils.getResourceId(activity, "rl_welcome"));
        welcomeText = (TextView) contentView.findViewById(ResourceUtils.getResourceId(activity, "tv_welcome"));
        logoView = (ImageView) contentView.findViewById(ResourceUtils.getResourceId(activity, "iv_logo"));
        setCanceledOnTouchOutside(false);

        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Anchors the window at the top centre; the slide animations move the banner from and back
        // to a position one own-height above this spot.
        winParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        win.setAttributes(winParams);
    }

    /**
     * 是否隐藏logo
     * @param hide
     */
    public WelcomeDialog hideLogo(boolean hide){
        if (logoView != null){
            if (!hide){
                logoView.setVisibility(View.VISIBLE);
            } else {
                logoView.setVisibility(View.GONE);
            }
        }
        return this;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the dialog are passed on to the activity rather than consumed here.
        return activity.dispatchTouchEvent(event);
    }


    /**
     * 显示弹窗
     * @param accountId
     */
    public void show(String accountId){
        // An empty account id or an invalid activity stops here, before the window is shown or the
        // timer started.
        if (!StringUtils.isNotEmpty(accountId) || !ActivityUtils.isActivityValid(activity)){
            return;
        }
        show();
        String welcomeStr = activity.getString(ResourceUtils.getStringId(activity,"k1_sdk_welcome_back_text"));

        // The account id is appended directly to the resource text with no separator; for example,
        // an id of 1001 makes the text end in 1001.
        welcomeStr += accountId;
        welcomeText.setText(welcomeStr);

        if (welcomeLayout != null){
            slideAnimation(true);
        }

        if (hideTask != null){
            // With the default 3000 ms, the exit begins about 3 seconds after show, roughly 2.5
            // seconds after the 500 ms enter animation ends.
            TaskExecutor.getInstance().runInBackground(hideTask);
        }

    }

    /**
     * 位移动画
     *
     * @param in true：进入动画；false：出去动画
     */
    private void slideAnimation(final boolean in) {
        TranslateAnimation animation = null;
        // Offsets are relative to the banner's own height: the exit moves from 0 to -1 (fully
        // above), and the entry moves from -1 to 0.
        if (!in) {
            // 出去动画

            animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                    -1);
        } else {
            //进入动画
            animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
        }
        // fillAfter keeps the banner at its final offset, so after the exit it stays above its
        // slot until the dismissal completes.
        animation.setFillAfter(true);
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only the exit animation dismisses the dialog and notifies the listener, so
                // onFinished fires once per hide.
                if (!in) {
                    ActivityUtils.safeDismiss(WelcomeDialog.this);
                    if (listener != null){
                        listener.onFinished();
                    }
                }

            }
        });

        welcomeLayout.startAnimation(animation);
    }

    /**
     * The empty body means the back key does not close the banner.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Replaces the plain hide with the exit animation; the dialog is actually dismissed when that
     * animation ends.
     */
    @Override
    public void hide() {
        if (welcomeLayout != null){
            slideAnimation(false);
        }
    }

    private void scheduleHide() {
        // The background task cannot touch views, so it posts hide to the UI thread, where the
        // animation and the dismissal run.
        TaskExecutor.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        });
    }

    /**
     * 设置欢迎弹窗展示时间
     * @param time
     */
    public void setTime(int time){
        delayMillis = time;
    }

    private class DelayedHideTask implements Runnable {

        @Override
        public void run() {
            try {
                // Blocks the background thread for delayMillis; an interrupt is printed, and the
                // hide is still scheduled, just earlier.
                Thread.sleep(delayMillis);
            } catch (InterruptedException exc) {
                exc.printStackTrace();
            }
            scheduleHide();
        }
    }

}
