/*
 * Confirmation dialog for leaving the game. Cancel only closes it. Confirm hides the floating
 * menu, stops the shared TimerUtils timer, finishes the host Activity and terminates the process.
 */
package com.mg.gamesdk.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.mg.gamesdk.ui.view.FloatMenuManager;
import com.mg.gamesdk.util.TimerUtils;

/**
 * 游戏内-退出提示
 */
public class ExitDialog extends BaseDialog {

    public ExitDialog(Context context) {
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
    protected void processClick(View view) {
        int id = view.getId();
        if (id == getViewId("tv_se_cancel")) {
            dismiss();
        } else if (id == getViewId("tv_se_true")) {
            // The floating menu and timer are torn down before the activity finishes and
            // System.exit ends the process. context must be an Activity for the cast to succeed.
            dismiss();
            FloatMenuManager.getInstance().hideFloatMenu();
            TimerUtils.getInstance().stop();
            ((Activity) context).finish();
            System.exit(0);
        }
    }
}
