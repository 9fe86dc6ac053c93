/*
 * Collects an account name, a password and its confirmation, and registers a new account once the
 * user has ticked the agreement box. Clicks from the eye icons, the agreement text, the login link
 * and the register button all arrive through BaseDialog's shared listener and are routed by view
 * id in processClick. Registration checks run in order: agreement, format, empty confirmation,
 * matching confirmation. Then registerTask either hands a phone-number-shaped account to
 * PhoneRegisterDialog or posts a signed form to the register endpoint. On success the response
 * goes to the SDK's login handling, the local account store and the caller's callback before the
 * dialog closes.
 */
package com.mg.gamesdk.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mg.gamesdk.ApiCallback;
import com.mg.gamesdk.MGGameSDK;
import com.mg.gamesdk.NetCallback;
import com.mg.gamesdk.TTManager;
import com.mg.gamesdk.bean.ResponseBean;
import com.mg.gamesdk.config.Api;
import com.mg.gamesdk.ui.activity.WebViewActivity;
import com.mg.gamesdk.util.Arrays;
import com.mg.gamesdk.util.CommonUtils;
import com.mg.gamesdk.util.EncryptUtils;
import com.mg.gamesdk.util.OkHttpUtils;
import com.mg.gamesdk.util.ResourceUtil;
import com.mg.gamesdk.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Description: 账号注册
 */
public class AccountRegisterDialog extends BaseDialog {

    private CheckBox checkView;
    private TextView agreementTv;
    private EditText accountEt;
    private EditText pswEt;
    private EditText pswAgainEt;
    private ImageView showPswIv;
    private ImageView showPswAgainIv;
    private boolean isShowPsw;
    private boolean isShowPswAgain;

    /**
     * The callback is kept in the inherited field so success can be reported to it and passed on
     * to the login or phone-register dialog this one may open.
     */
    public AccountRegisterDialog(Context context, ApiCallback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    protected void initView() {
        // Binds the named layout and looks up each widget by resource name; this runs from
        // BaseDialog.onCreate, so the fields stay null until the dialog is first shown.
        setContentView("dialog_mg_account_register");
        agreementTv = getView("tv_nar_agreement");
        accountEt = getView("et_nar_account");
        pswEt = getView("et_nar_psw");
        pswAgainEt = getView("et_nar_psw_again");
        showPswIv = getView("iv_nar_show_psw");
        showPswAgainIv = getView("iv_nar_show_psw_again");
        checkView = getView("cb_nar_check");
    }

    @Override
    protected void initListener() {
        // Starts unticked, so register is refused until the user ticks the box; the agreement text
        // gets its title part coloured through Html.fromHtml.
        checkView.setChecked(false);
        agreementTv.setText(Html.fromHtml("同意<font color=\"#1F1E1E\">《用户注册和隐私协议》</font>"));
    }

    @Override
    protected void initData() {
        // Makes this dialog the click handler for each tappable view, and processClick tells them
        // apart by id; the checkbox is not registered and toggles on its own.
        setOnClick(showPswIv);
        setOnClick(showPswAgainIv);
        setOnClick(agreementTv);
        setOnClick(getView("tv_account_register"));
        setOnClick(getView("btn_nar_register"));
    }

    @Override
    protected void processClick(View view) {
        int id = view.getId();
        if (id == getViewId("tv_account_register")) {
            //账号登录
            new LoginDialog(context, callback).show();
            // The login dialog gets the same callback, and is shown before this one is dismissed.
            dismiss();
        } else if (id == getViewId("iv_nar_show_psw")) {
            //显示//隐藏密码
            if (!isShowPsw) {
                // HideReturnsTransformationMethod shows the typed characters unmasked; the flag
                // records the new state for the next tap.
                pswEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                isShowPsw = true;
            } else {
                pswEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                isShowPsw = false;
            }
            // The icon follows the flag, so the open-eye image means the password is currently
            // visible.
            showPswIv.setImageResource(ResourceUtil.getDrawableId(context, isShowPsw ? "mg_ic_login_cansee" : "mg_ic_login_nosee"));
            // Puts the cursor back at the end after the transformation swap, so further typing
            // appends.
            pswEt.setSelection(pswEt.getText().length());
        } else if (id == getViewId("iv_nar_show_psw_again")) {
            //显示//隐藏密码
            if (!isShowPswAgain) {
                // Same toggle as above for the confirmation field, with its own flag and icon.
                pswAgainEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                isShowPswAgain = true;
            } else {
                pswAgainEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                isShowPswAgain = false;
            }
            showPswAgainIv.setImageResource(ResourceUtil.getDrawableId(context, isShowPswAgain ? "mg_ic_login_cansee" : "mg_ic_login_nosee"));
            pswAgainEt.setSelection(pswAgainEt.getText().length());
        } else if (id == getViewId("btn_nar_register")) {
            //注册
            if (checkView.isChecked()) {
                // All three inputs are trimmed, so surrounding spaces are ignored; for example
                // "abc " and "abc" count as matching passwords.
                String account = accountEt.getText().toString().trim();
                String pwd = pswEt.getText().toString().trim();
                String againPwd = pswAgainEt.getText().toString().trim();
                //检验账号密码格式
                if (!CommonUtils.checkFormat(account, pwd)) {
                    // checkFormat judges account and password together; a false result stops
                    // registration here.
                    return;
                }
                if (TextUtils.isEmpty(againPwd)) {
                    ToastUtils.show("确认密码不能为空");
                    return;
                }
                if (!TextUtils.equals(pwd, againPwd)) {
                    ToastUtils.show("两次密码不一致，请重新输入");
                    return;
                }
                // Only the first password is sent on; the confirmation serves just the equality
                // check above.
                registerTask(account, pwd);
            } else {
                // Reached whenever the agreement box is unticked, before any input is looked at.
                ToastUtils.show("请选择用户协议");
            }
        } else if (id == getViewId("tv_nar_agreement")) {
            //用户注册和隐私协议
            context.startActivity(new Intent(context, WebViewActivity.class));
        }
    }

    /**
     * 注册
     */
    private void registerTask(final String username, final String password) {
        //检测是否手机号
        Pattern pattern = Pattern.compile("^1[3-9][0-9]{9}$"); // 1开头的11位数字
        // The pattern is anchored at both ends, so find succeeds only when the whole account is 11
        // digits, a 1 followed by 3–9; 12345678901 fails on its second digit and takes the normal
        // registration branch.
        Matcher matcher = pattern.matcher(username);
        if (matcher.find()) {
            ToastUtils.show("检测到手机号，请使用手机号注册方式");
            // The one-second delay keeps the toast visible before the phone-register dialog, which
            // receives the typed account and password, replaces this one.
            new Handler().postDelayed(() -> {
                new PhoneRegisterDialog(context, callback, username, password).show();
                dismiss();
            }, 1000);
        } else {
            //普通注册
            Map<String, String> params = new HashMap<>();
            params.put("username", username);
            params.put("password", password);
            // Fixed reg_type value sent on the plain registration branch.
            params.put("reg_type", "1");
            //公共参数
            params.put("device_type", gameParams.deviceType);
            params.put("device_id", gameParams.deviceImei);
            params.put("device_name", gameParams.deviceName);
            params.put("device_version", gameParams.deviceVersion);
            params.put("uuid", gameParams.uuid);
            params.put("channel_id", gameParams.channelId);
            params.put("package_name", gameParams.channelName);
            params.put("package_version", gameParams.packageVersion);
            params.put("sdk_version", gameParams.sdkVersion);
            params.put("extra", CommonUtils.getExtraData());
            params.put("game_id", gameParams.gameId);
            params.put("time", CommonUtils.getCurrentTime());
            params.put("oaid", gameParams.oaid);
            // The sign goes in last so it covers every other parameter: the app key joined to the
            // Arrays.sort string of the map is MD5-hashed, and any parameter added after this line
            // would fall outside the signature.
            params.put("sign", EncryptUtils.encryptMD5ToString(MGGameSDK.getInstance().gameParams.key + Arrays.sort(params)));

            // The ProgressDialog is handed to the HTTP helper together with the response callback.
            OkHttpUtils.getInstance().post(Api.REGISTER, params, new ProgressDialog(context), new NetCallback() {
                @Override
                public void onSuccess(ResponseBean bean) {
                    // The registration flag is set on the response before the SDK's login handling
                    // receives it.
                    bean.isRegister = true;
                    //处理登录结果
                    MGGameSDK.getInstance().onLoginResult(bean);
                    //保存本地
                    CommonUtils.saveAccountInfo(username, password);
                    // The caller gets only the response data, after the SDK login handling and the
                    // local save have run.
                    callback.onSuccess(bean.data);
                    //注册上报
                    TTManager.getInstance().reportAppRegister();
                    dismiss();
                }

                @Override
                public void onFail(int code, String message) {
                    // A server rejection is shown to the user and the dialog stays open for
                    // another try; onError below does nothing.
                    ToastUtils.show(message);
                }

                @Override
                public void onError(Exception e) {
                }
            });
        }
    }
}
