/*
 * Read-only dialog that shows the phone number passed to its constructor and closes when its close
 * label is tapped.
 */
package com.mg.gamesdk.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * 游戏内-手机绑定详情
 */
public class BindPhoneInfoDialog extends BaseDialog {
    private TextView phoneTv;
    private String phone;

    public BindPhoneInfoDialog(Context context, String phone) {
        super(context);
        this.phone = phone;
    }

    @Override
    protected void initView() {
        setContentView("dialog_mg_bind_phone_info");
        phoneTv = getView("tv_sbpi_phone");
    }

    @Override
    protected void initListener() {
        setOnClick(getView("tv_sbpi_close"));
    }

    @Override
    protected void initData() {
        // A null or empty phone leaves the layout's default text in the field.
        if (!TextUtils.isEmpty(phone)) {
            phoneTv.setText(phone);
        }
    }

    @Override
    protected void processClick(View view) {
        // tv_sbpi_close is the only clickable view registered, so no other id needs handling.
        if (view.getId() == getViewId("tv_sbpi_close")) {
            dismiss();
        }
    }
}
