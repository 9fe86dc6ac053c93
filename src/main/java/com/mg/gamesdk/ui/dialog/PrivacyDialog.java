/*
 * First privacy consent dialog, which back presses and outside taps cannot close. Confirm closes
 * it and runs the listener set via setOnClickConfirmListener. Cancel closes it and opens
 * PrivacyAgainDialog with that same listener, so a later confirm there still reaches the caller.
 * Both highlighted agreement titles open the web view activity.
 */
package com.mg.gamesdk.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.mg.gamesdk.ui.activity.WebViewActivity;
import com.mg.gamesdk.ui.view.csstextview.CSSTextView;

/**
 * 用户协议和隐私政策
 */
public class PrivacyDialog extends BaseDialog {
    private CSSTextView contentTv;
    private String content = "亲爱的用户，感谢您体验本游戏！\n" +
            "我们将通过《用户协议》和《隐私政策》帮助您了解我们收集、使用、存储和共享个人信息的情况，特别是我们所收集的个人信息类型与用途的对应关系。此外，您还能了解您所享有的相关权利及实现途径，以及我们为了保护好您的个人信息所采用业界领先的安全技术。如您同意，请点击下方按钮开始接受我们的服务。";

    /**
     * May stay null; both this dialog and the second-chance dialog then only close on confirm.
     */
    private OnClickConfirmListener onClickConfirmListener;

    public PrivacyDialog(Context context) {
        super(context);
        setCancelable(false);
    }

    @Override
    protected void initView() {
        setContentView("dialog_mg_privacy");
        contentTv = getView("tv_sp_content");
    }

    @Override
    protected void initListener() {
        setOnClick(getView("tv_sp_cancel"));
        setOnClick(getView("tv_sp_confirm"));
    }

    @Override
    protected void initData() {
        contentTv.setText(content);
        // A transparent highlight hides the tap highlight on the orange clickable titles.
        contentTv.setHighlightColor(Color.parseColor("#00000000"));
        contentTv.setTextArrColor("《用户协议》", Color.parseColor("#FFFF8800"), new CSSTextView.OnClickSpan() {
            @Override
            public void onClick(String text) {
                //《用户协议》
                context.startActivity(new Intent(context, WebViewActivity.class));
            }
        });
        contentTv.setTextArrColor("《隐私政策》", Color.parseColor("#FFFF8800"), new CSSTextView.OnClickSpan() {
            @Override
            public void onClick(String text) {
                //《隐私政策》
                context.startActivity(new Intent(context, WebViewActivity.class));
            }
        });
    }

    @Override
    protected void processClick(View view) {
        if (view.getId() == getViewId("tv_sp_cancel")) {
            dismiss();
            // The listener is read at click time, so it must be set before the user cancels for
            // the second dialog to receive it.
            new PrivacyAgainDialog(context, onClickConfirmListener).show();
        } else if (view.getId() == getViewId("tv_sp_confirm")) {//确定
            dismiss();
            if (onClickConfirmListener != null) onClickConfirmListener.onConfirm();
        }
    }

    public interface OnClickConfirmListener {
        void onConfirm();
    }

    public void setOnClickConfirmListener(OnClickConfirmListener onClickConfirmListener) {
        // Replaces any earlier listener; passing null turns confirm into a plain close.
        this.onClickConfirmListener = onClickConfirmListener;
    }
}
