/*
 * Builds a reusable confirm and cancel dialog from a layout whose views are found by resource name
 * at construction. Callers then configure it with chained setters that each return the dialog.
 * Title, text or custom content, logo and the two buttons change only when a setter gets non-empty
 * input. setClickListener also stores the single callback that onClick fires after dismissing. The
 * two-argument constructor applies a named style and, when asked, full-screen mode during view
 * setup. Taps on the title are counted, and the sixth one is passed to a helper.
 */
package com.lanrato.riversdk.jp37.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.DialogCallback;
import com.lanrato.riversdk.core.view.BaseDialog;

/**
 * @usage 公共弹窗
 */
public class MFDialog extends BaseDialog implements View.OnClickListener {
    public static final String TAG = "MFDialog";
    private Activity activity;
    private TextView titleView;                       //标题
    private FrameLayout contentContainer;             //内容容器
    private TextView contentText;                     //内容文字
    private TextView confirmButton;                   //确认按钮
    private TextView cancelButton;                    //取消按钮

    private LinearLayout buttonLayout;
    private View horizontalSplit;
    private View verticalSplit;

    //callback
    private DialogCallback callback;

    private ImageView logoView;
    /**
     * Must hold its final value before initViews runs, because applyFullScreen reads it there; the
     * one-argument constructor leaves it false, so only the two-argument form can go full screen.
     */
    private boolean fullScreen = false;

    /**
     * Counts every title tap since construction or since the last trigger; no time window resets
     * it, so six taps spread over any period still reach the trigger.
     */
    private int titleClickCount = 0;

    /**
     * Uses the base dialog's default theme, unlike the two-argument constructor, which passes the
     * named style.
     */
    public MFDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        initViews(activity);
    }

    public MFDialog(Activity activity, boolean fullScreen) {
        super(activity, ResourceUtils.getStyleId(activity, "k1_mf_dialog_style"));
        this.activity = activity;
        // Assigned before initViews so that applyFullScreen sees the requested value.
        this.fullScreen = fullScreen;
        initViews(activity);
    }

    private void initViews(Activity activity) {
        // Outside taps are ignored by default; setCanceled can change this together with back-key
        // cancelling.
        setCanceledOnTouchOutside(false);
        View contentView = LayoutInflater.from(activity).
                inflate(ResourceUtils.getLayoutId(activity,"k1_sdk_mf_dialog"), null);
        setContentView(contentView);

        // Every view is resolved by id name through ResourceUtils, so these names must match the
        // ids in the inflated layout.
        titleView = (TextView) contentView.findViewById(ResourceUtils.getResourceId(activity,"tv_title"));
        titleView.setVisibility(View.GONE);  //标题默认不显示
        // The title listens for taps only so that onClick can count them.
        titleView.setOnClickListener(this);
        contentContainer = (FrameLayout) contentView.findViewById(ResourceUtils.getResourceId(activity,"fl_content"));
        contentText = (TextView) contentView.findViewById(ResourceUtils.getResourceId(activity,"tv_content"));
        confirmButton = (TextView) contentView.findViewById(ResourceUtils.getResourceId(activity,"tv_confirm"));
        cancelButton = (TextView) contentView.findViewById(ResourceUtils.getResourceId(activity,"tv_cancel"));
        buttonLayout = (LinearLayout) contentView.findViewById(ResourceUtils.getResourceId(activity,"ll_btn"));
        verticalSplit = contentView.findViewById(ResourceUtils.getResourceId(activity,"vertical_split"));
        horizontalSplit = contentView.findViewById(ResourceUtils.getResourceId(activity,"horizontal_split"));
        logoView = (ImageView) contentView.findViewById(ResourceUtils.getResourceId(activity,"iv_logo"));

        // Both buttons share this one listener, and onClick tells them apart by comparing the
        // clicked view with each field.
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        applyFullScreen(activity);
    }

    /**
     * 默认非全面屏
     * @param activity
     */
    private void applyFullScreen(Activity activity){
        if (fullScreen){
            fullScreen();
        }
    }

    /**
     * 是否可通过点击Back键或弹窗外部关闭弹窗
     */
    public MFDialog setCanceled(boolean cancel){
        // Sets both flags together: true lets back and outside taps close the dialog, false blocks
        // both.
        setCanceledOnTouchOutside(cancel);
        setCancelable(cancel);
        return this;
    }

    /**
     * 是否隐藏logo
     * @param hide
     */
    public MFDialog setHideLogo(boolean hide){
        // Does nothing when the layout has no logo view.
        if (logoView != null){
            if (!hide){
                logoView.setVisibility(View.VISIBLE);
            } else {
                logoView.setVisibility(View.GONE);
            }
        }
        return this;
    }

    /**
     * 设置弹窗标题
     */
    public MFDialog setTitle(String title){
        // Null or empty titles leave the title as it was, so a title once shown is not hidden
        // again through this method.
        if (StringUtils.isEmpty(title)){
            return this;
        }
        if (titleView != null){
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        return this;
    }

    public MFDialog setContent(String content){
        // Empty input changes nothing and keeps any earlier content; otherwise both the container
        // and the text view are shown.
        if (StringUtils.isEmpty(content)){
            return this;
        }
        if (contentContainer != null){
            contentContainer.setVisibility(View.VISIBLE);
        }
        if (contentText != null){
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(content);
        }
        return this;
    }

    public MFDialog setContent(int resId){
        // A bad resource id is logged and becomes null content, which the String overload then
        // ignores.
        LogHelper.d(TAG,"setContent resId = " + resId);
        String content = null;
        try {
            content = activity.getString(resId);
        }catch (Exception e){
            LogHelper.w(TAG,"setContent error = " + e.getMessage());
        }
        return setContent(content);
    }


    public MFDialog setContent(View contentView){
        // The custom view is appended to the container after anything already there, and nothing
        // happens unless the text view and the container both exist.
        if (contentView != null && contentText != null){
            if (contentContainer != null){
                contentContainer.setVisibility(View.VISIBLE);
                contentText.setVisibility(View.GONE);  //使用自定义的view，则将原来的content给隐藏掉
                contentContainer.addView(contentView);
            }
        }
        return this;
    }

    /**
     * 设置左右按钮文字以及回调
     * @param confirmText
     * @param cancelText
     * @param callback
     * @return
     */
    public MFDialog setClickListener(String confirmText,String cancelText,DialogCallback callback){
        // The callback is stored even when both texts are empty, and it replaces any earlier one.
        this.callback = callback;
        boolean confirmVisible = false;
        boolean cancelVisible = false;
        // For example, confirmText "OK" with a null cancelText shows only the confirm button, and
        // updateButtonVisibility then shows the button bar but hides the vertical divider.
        if (StringUtils.isNotEmpty(confirmText)){
            confirmVisible = true;
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setText(confirmText);
        } else {
            confirmVisible = false;
            confirmButton.setVisibility(View.GONE);
        }
        if (StringUtils.isNotEmpty(cancelText)){
            cancelVisible = true;
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(cancelText);
        } else {
            cancelVisible = false;
            cancelButton.setVisibility(View.GONE);
        }

        updateButtonVisibility(confirmVisible,cancelVisible);

        return this;
    }

    public MFDialog setClickListener(int confirmTextId,int cancelTextId,DialogCallback callback){
        LogHelper.d(TAG,"setClickListener confirmTextResId = " + confirmTextId);
        LogHelper.d(TAG,"setClickListener cancelTextResId = " + cancelTextId);
        String confirmText = null;
        String cancelText = null;
        // -1 marks a button to leave hidden; any other id that fails to resolve is logged, also
        // ends as null, and so hides that button too.
        if(confirmTextId != -1){
            try {
                confirmText = activity.getString(confirmTextId);
            }catch (Exception e){
                LogHelper.w(TAG,"setClickListener confirmTextResId error = " + e.getMessage());
            }
        }
        if (cancelTextId != -1){
            try {
                cancelText = activity.getString(cancelTextId);
            }catch (Exception e){
                LogHelper.w(TAG,"setClickListener cancelTextResId error = " + e.getMessage());
            }
        }
        return setClickListener(confirmText,cancelText,callback);
    }

    /**
     * 控制按钮显示样式，有些场景需要只展示一个按钮
     *
     * @param confirmVisible
     * @param cancelVisible
     */
    private void updateButtonVisibility(boolean confirmVisible,boolean cancelVisible){
        // Only runs when both dividers were found.
        if (horizontalSplit != null && verticalSplit != null){
            // The button bar and its top divider are shown when at least one button is shown.
            if (confirmVisible || cancelVisible){
                horizontalSplit.setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.VISIBLE);
            } else {
                horizontalSplit.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.GONE);
            }
            if (confirmVisible && cancelVisible){  //显示两个按钮才需要分割线
                verticalSplit.setVisibility(View.VISIBLE);
            } else {
                verticalSplit.setVisibility(View.GONE);
            }

        }

    }

    @Override
    public void onClick(View view) {
        // Each button dismisses the dialog first and then calls its callback method, if a callback
        // was set.
        if (view.equals(confirmButton)){
            dismiss();
            if (callback != null){
                callback.onConfirm();
            }
        } else if (view.equals(cancelButton)){
            dismiss();
            if (callback != null){
                callback.onCancel();
            }
        } else if (view.equals(titleView)){
            LogHelper.i(TAG,"TITLE");
            titleClickCount++;
            //连续点击标题6次触发隐藏入口
            if (titleClickCount == 6){
                com.lanrato.riversdk.core.util.SecretEntryHelper.trigger(activity,"5");
                titleClickCount = 0;
            }
        }
    }

}
