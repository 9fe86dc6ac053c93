/*
 * Dialog that shows the support contact number from MGGameSDK.kfQq. Its contact button tries to
 * open an external app through a deep-link URI, with a toast as fallback when that cannot be
 * launched.
 */
package com.mg.gamesdk.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mg.gamesdk.MGGameSDK;
import com.mg.gamesdk.util.ToastUtils;

/**
 * 游戏内-联系我们
 */
public class ContactUsDialog extends BaseDialog {

    private TextView qqTv;
    private String kfQq;

    public ContactUsDialog(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        setContentView("dialog_mg_contact_us");
        qqTv = getView("tv_scu_qq");
    }

    @Override
    protected void initListener() {
        setOnClick(getView("tv_scu_close"));
        setOnClick(getView("btn_scu_contact"));
    }

    @Override
    protected void initData() {
        try {
            // kfQq is copied into a field here because processClick later checks and uses that
            // copy.
            kfQq = MGGameSDK.getInstance().kfQq;
            // A null kfQq makes concat throw NullPointerException, which is caught. The label
            // keeps its layout text and kfQq stays null, so the contact button later takes the
            // empty branch.
            qqTv.setText("\u5ba2\u670dQQ\t\t".concat(kfQq));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void processClick(View view) {
        int id = view.getId();
        if (id == getViewId("tv_scu_close")) {
            dismiss();
        } else if (id == getViewId("btn_scu_contact")) {
            if (TextUtils.isEmpty(kfQq)) {
                ToastUtils.show("\u83b7\u53d6QQ\u53f7\u5931\u8d25");
            } else {
                try {
                    // The number is inserted into the uin parameter without encoding.
                    String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + kfQq + "&version=1&src_type=web&web_src=oicqzone.com";
                    Uri uri = Uri.parse(url);
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    // When no installed app handles the scheme, startActivity throws
                    // ActivityNotFoundException; the catch turns that into a toast.
                    context.startActivity(it);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show("\u8be5\u8bbe\u5907\u4e0d\u652f\u6301\u8df3\u8f6c\u5230QQ\uff0c\u8bf7\u624b\u52a8\u6253\u5f00");
                }
            }
        }
    }
}
