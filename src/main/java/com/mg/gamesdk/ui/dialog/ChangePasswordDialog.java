/*
 * Dialog that changes the current account's password. initData recovers the username from the last
 * entry of the saved accountInfo list. Two eye icons toggle plain-text display of the two
 * new-password fields. The commit button checks the three inputs in a fixed order and then posts
 * the old and new passwords with the SDK uid and sdkToken. On success, the new password and that
 * username go to CommonUtils.saveAccountInfo before the dialog closes.
 */
package com.mg.gamesdk.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.mg.gamesdk.MGGameSDK;
import com.mg.gamesdk.NetCallback;
import com.mg.gamesdk.bean.ResponseBean;
import com.mg.gamesdk.config.Api;
import com.mg.gamesdk.util.CommonUtils;
import com.mg.gamesdk.util.EncodeUtils;
import com.mg.gamesdk.util.OkHttpUtils;
import com.mg.gamesdk.util.ResourceUtil;
import com.mg.gamesdk.util.SPUtils;
import com.mg.gamesdk.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 游戏内-修改密码
 */
public class ChangePasswordDialog extends BaseDialog {

    private EditText oldPswEt, pswEt, pswAgainEt;
    private ImageView showPswIv, showPswAgainIv;

    /**
     * Both start false, so the first tap on an icon reveals its field and the next tap hides it
     * again.
     */
    private boolean isShowPsw;
    private boolean isShowPswAgain;
    /**
     * Stays null when no saved account info exists or parsing fails, and is then passed to
     * saveAccountInfo as null.
     */
    private String username;

    public ChangePasswordDialog(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        setContentView("dialog_mg_change_password");
        oldPswEt = getView("et_scp_old_psw");
        pswEt = getView("et_scp_psw");
        pswAgainEt = getView("et_scp_psw_again");
        showPswIv = getView("iv_scp_show_psw");
        showPswAgainIv = getView("iv_scp_show_psw_again");
    }

    @Override
    protected void initListener() {
        setOnClick(showPswIv);
        setOnClick(showPswAgainIv);
        setOnClick(getView("tv_change_password"));
        setOnClick(getView("btn_scp_commit"));
    }

    @Override
    protected void initData() {
        // Same decoding as BindPhoneDialog.initData: Base64 to a JSON array, last element taken.
        // Errors, including an empty array, are caught and leave username unset.
        String encodeInfo = SPUtils.getInstance().getString("accountInfo");
        if (!TextUtils.isEmpty(encodeInfo)) {
            try {
                String accountInfo = new String(EncodeUtils.base64Decode(encodeInfo));
                JSONArray jsonArray = new JSONArray(accountInfo);
                JSONObject lastAccount = (JSONObject) jsonArray.get(jsonArray.length() - 1);
                username = lastAccount.optString("username");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void processClick(View view) {
        int id = view.getId();
        if (id == getViewId("tv_change_password")) {
            dismiss();
        } else if (id == getViewId("iv_scp_show_psw")) {
            // Only the new-password field has a toggle here; the old-password field keeps its
            // layout transformation.
            if (!isShowPsw) {
                //设置为明文
                pswEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                isShowPsw = true;
            } else {
                //设置为密文
                pswEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                isShowPsw = false;
            }
            // The icon is chosen from the updated flag, so it always matches the field's current
            // mode.
            showPswIv.setImageResource(ResourceUtil.getDrawableId(context, isShowPsw ? "mg_ic_login_cansee" : "mg_ic_login_nosee"));
            //EditText光标位置保持
            pswEt.setSelection(pswEt.getText().length());
        } else if (id == getViewId("iv_scp_show_psw_again")) {
            if (!isShowPswAgain) {
                //设置为明文
                pswAgainEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                isShowPswAgain = true;
            } else {
                //设置为密文
                pswAgainEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                isShowPswAgain = false;
            }
            showPswAgainIv.setImageResource(ResourceUtil.getDrawableId(context, isShowPswAgain ? "mg_ic_login_cansee" : "mg_ic_login_nosee"));
            //EditText光标位置保持
            pswAgainEt.setSelection(pswAgainEt.getText().length());
        } else if (id == getViewId("btn_scp_commit")) {
            // All three values are trimmed, so leading and trailing spaces are neither validated
            // nor sent.
            String oldPsw = oldPswEt.getText().toString().trim();
            String newPsw = pswEt.getText().toString().trim();
            String newPswAgain = pswAgainEt.getText().toString().trim();
            // Checks run in order: old empty, new empty, repeat empty, mismatch, then format. The
            // first failure shows one toast and returns. Because of this order, a mismatch is
            // reported even when both new entries would also fail the format check.
            if (TextUtils.isEmpty(oldPsw)) {
                ToastUtils.show("\u65e7\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
                return;
            }
            if (TextUtils.isEmpty(newPsw)) {
                ToastUtils.show("\u8bf7\u8f93\u5165\u65b0\u5bc6\u7801");
                return;
            }
            if (TextUtils.isEmpty(newPswAgain)) {
                ToastUtils.show("\u8bf7\u518d\u6b21\u8f93\u5165\u65b0\u5bc6\u7801");
                return;
            }
            if (!TextUtils.equals(newPsw, newPswAgain)) {
                ToastUtils.show("\u4e24\u6b21\u5bc6\u7801\u4e0d\u4e00\u81f4\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
                return;
            }
            // The format rule lives in CommonUtils.isPasswordCorrect. It is applied only to
            // newPsw, which by now equals the repeat entry.
            if (!CommonUtils.isPasswordCorrect(newPsw)) {
                ToastUtils.show("\u5bc6\u78016-20\u4f4d\u5b57\u6bcd\u3001\u6570\u5b57\u3001\u4e0b\u5212\u7ebf");
                return;
            }
            changePasswordTask(oldPsw, newPsw);
        }
    }

    /**
     * 修改密码请求
     */
    private void changePasswordTask(String oldPsw, String newPsw) {
        Map<String, String> params = new HashMap<>();
        // userBean must already hold a logged-in user; these fields identify the account whose
        // password changes.
        params.put("uid", MGGameSDK.getInstance().userBean.uid);
        params.put("token", MGGameSDK.getInstance().userBean.sdkToken);
        params.put("old_pwd", oldPsw);
        params.put("new_pwd", newPsw);

        OkHttpUtils.getInstance().post(Api.CHANGE_PASSWORD, params, new ProgressDialog(context), new NetCallback() {
            @Override
            public void onSuccess(ResponseBean data) {
                ToastUtils.show("\u606d\u559c\u4fee\u6539\u6210\u529f");
                // The locally saved record is updated only after the server accepts the change,
                // keyed by the username read in initData.
                CommonUtils.saveAccountInfo(username, newPsw);
                dismiss();
            }

            @Override
            public void onFail(int code, String failMsg) {
                ToastUtils.show(failMsg);
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }
}
