/*
 * Second-chance consent dialog opened when the first privacy prompt is declined;
 * setCancelable(false) means back presses and outside taps do not close it. Each highlighted
 * agreement title opens the web view activity. Confirm closes the dialog and runs the listener
 * handed over from PrivacyDialog. Cancel closes the dialog and finishes the hosting activity,
 * which exits the game.
 */
package com.mg.gamesdk.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.mg.gamesdk.ui.activity.WebViewActivity;
import com.mg.gamesdk.ui.view.csstextview.CSSTextView;

/**
 * 再次确认对话框
 */
public class PrivacyAgainDialog extends BaseDialog {
    private CSSTextView contentTv;
    /**
     * Passed in by PrivacyDialog so that consenting here reaches the same caller as consenting in
     * the first dialog.
     */
    private PrivacyDialog.OnClickConfirmListener onClickConfirmListener;
    private String content = "亲爱的用户，您的信任对我们非常重要！\n" +
            "我们深知个人信息对您的重要性，我们将按法律法规要求，采取相应安全保护措施，尽力保护您的个人信息安全可控。在使用我们服务前，请您务必同意《用户协议》和《隐私政策》若您仍不同意本隐私政策和用户协议，很遗憾我们将无法为您提供服务。";

    public PrivacyAgainDialog(Context context, PrivacyDialog.OnClickConfirmListener onClickConfirmListener) {
        super(context);
        setCancelable(false);
        this.onClickConfirmListener = onClickConfirmListener;
    }

    @Override
    protected void initView() {
        setContentView("dialog_mg_privacy_again");
        contentTv = getView("tv_spa_content");
    }

    @Override
    protected void initListener() {
        setOnClick(getView("tv_spa_cancel"));
        setOnClick(getView("tv_spa_confirm"));
    }

    @Override
    protected void initData() {
        contentTv.setText(content);
        // A transparent highlight hides the tap highlight on the clickable spans.
        contentTv.setHighlightColor(Color.parseColor("#00000000"));
        // Each title string is matched in the text, coloured orange and made clickable; both
        // titles open the same activity with no extras.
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
        if (view.getId() == getViewId("tv_spa_cancel")) {//退出游戏
            // If the context is not an Activity, the cast throws after the dialog has already
            // closed, and the exception is only logged.
            try {
                dismiss();
                ((Activity) context).finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (view.getId() == getViewId("tv_spa_confirm")) {//确定
            dismiss();
            // With no listener, confirming just closes the dialog.
            if (onClickConfirmListener != null) onClickConfirmListener.onConfirm();
        }
    }
}
