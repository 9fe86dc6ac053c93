/*
 * Confirmation dialog for switching account: either button closes it, and confirming logs out
 * through the SDK singleton with its stored logout callback.
 */
package com.mg.gamesdk.ui.dialog;

import android.content.Context;
import android.view.View;

import com.mg.gamesdk.MGGameSDK;

public class SwitchAccountDialog
        extends BaseDialog {

    public SwitchAccountDialog(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        setContentView("dialog_mg_switch_account");
    }

    @Override
    protected void initListener() {
        setOnClick(getView("tv_ssa_cancel"));
        setOnClick(getView("tv_ssa_true"));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void processClick(View v) {
        // Dismissed before the id check, so the cancel branch needs no code of its own.
        dismiss();
        int id = v.getId();
        if (id == getViewId("tv_ssa_cancel")) {  /* 取消 */

        } else if (id == getViewId("tv_ssa_true")) { /* 确认 */
            MGGameSDK.getInstance().logout(MGGameSDK.getInstance().onLogoutCallback);
        }
    }
}
