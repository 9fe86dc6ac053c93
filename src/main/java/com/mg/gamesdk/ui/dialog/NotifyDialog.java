/*
 * Shows a one-button message dialog. Closing it for any reason logs the user out through the SDK's
 * logout callback.
 */
package com.mg.gamesdk.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mg.gamesdk.MGGameSDK;
import com.mg.gamesdk.util.LogUtils;

public class NotifyDialog extends BaseDialog implements DialogInterface.OnDismissListener {

    private TextView msgTv;

    public NotifyDialog(Context context) {
        super(context);
    }

    /**
     * A null or empty message leaves the text from the layout in place.
     */
    public void setMsg(String str) {
        if (!TextUtils.isEmpty(str)) {
            msgTv.setText(str);
        }
    }

    @Override
    protected void initView() {
        setContentView("dialog_mg_notify");
        msgTv = getView("tv_sn_msg");
    }

    @Override
    protected void initListener() {
        // The dialog listens to its own dismissal, so the logout in onDismiss runs whether the
        // button or any other action closes it.
        setOnDismissListener(this);
        setOnClick(getView("btn_sn_sure"));
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void processClick(View view) {
        if (view.getId() == getViewId("btn_sn_sure")) {
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // 登出
        LogUtils.e("onDismiss===================");
        // The SDK's stored onLogoutCallback receives the logout result.
        MGGameSDK.getInstance().logout(MGGameSDK.getInstance().onLogoutCallback);
    }
}
