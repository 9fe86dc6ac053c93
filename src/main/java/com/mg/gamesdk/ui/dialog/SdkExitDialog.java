/*
 * Exit confirmation dialog that reports the player's choice through an optional SdkExitCallBack:
 * code 0 for continuing, code 1 for exiting. Confirming also hides the floating menu and stops the
 * shared timer before the callback runs.
 */
package com.mg.gamesdk.ui.dialog;

import android.content.Context;
import android.view.View;

import com.mg.gamesdk.SdkExitCallBack;
import com.mg.gamesdk.ui.view.FloatMenuManager;
import com.mg.gamesdk.util.TimerUtils;

/**
 * 退出dialog
 */
public class SdkExitDialog
        extends BaseDialog {

    /**
     * Set through setSDKExitCallBack; while it is null both buttons only close the dialog, and
     * confirm still hides the menu and stops the timer.
     */
    private SdkExitCallBack sdkExitCallBack;

    public SdkExitDialog(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        setContentView("dialog_mg_exit");
    }

    @Override
    protected void initListener() {
        setOnClick(getView("tv_se_cancel"));
        setOnClick(getView("tv_se_true"));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void processClick(View v) {
        int id = v.getId();
        if (id == getViewId("tv_se_cancel")) {  /* 取消 */
            dismiss();
            if (sdkExitCallBack != null) {
                sdkExitCallBack.onSdkExit(0, "继续游戏");
            }
        } else if (id == getViewId("tv_se_true")) {  /* 确认 */
            dismiss();
            FloatMenuManager.getInstance().hideFloatMenu();
            TimerUtils.getInstance().stop();
            if (sdkExitCallBack != null) {
                sdkExitCallBack.onSdkExit(1, "退出游戏");
            }
        }
    }

    public void setSDKExitCallBack(SdkExitCallBack sdkExitCallBack) {
        this.sdkExitCallBack = sdkExitCallBack;
    }

}
