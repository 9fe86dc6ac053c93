/*
 * Displays a verified name and ID number passed in at construction, with one close control.
 */
package com.mg.gamesdk.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * Description: 实名认证信息
 */
public class BindIdInfoDialog extends BaseDialog {

    private TextView nameTv;
    private TextView idTv;
    private String name;
    private String id;

    public BindIdInfoDialog(Context context, String name, String id) {
        super(context);
        this.name = name;
        this.id = id;
    }

    @Override
    protected void initView() {
        setContentView("dialog_mg_bind_id_info");
        nameTv = getView("tv_sbii_name");
        idTv = getView("tv_sbii_id");

    }

    @Override
    protected void initListener() {
        setOnClick(getView("tv_sbii_close"));
    }

    @Override
    protected void initData() {
        // Both values must be non-empty; if either is missing, neither is set and the layout's own
        // text stays.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(id)) {
            nameTv.setText(name);
            idTv.setText(id);
        }
    }

    @Override
    protected void processClick(View view) {
        // Closing is the only action this dialog handles.
        if (view.getId() == getViewId("tv_sbii_close")) {
            //关闭
            dismiss();
        }
    }

}
