package com.mg.gamesdk.ui.dialog;

import android.content.Context;
import android.view.View;

/**
 * 网络请求加载框，用户不可取消
 */
public class ProgressDialog extends BaseDialog {

    public ProgressDialog(Context context) {
        super(context);
        setCancelable(false);
    }

    @Override
    protected void initView() {
        setContentView("dialog_mg_progress");
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void processClick(View v) {
    }
}
