/*
 * Two no-argument hooks, one for a view being shown and one for its dismissal.
 */
package com.lanrato.riversdk.core.callback;

/**
 * 界面显示 / 关闭回调
 */
public interface ShowViewCallback {

    void onViewShow();

    void onViewDismiss();
}
