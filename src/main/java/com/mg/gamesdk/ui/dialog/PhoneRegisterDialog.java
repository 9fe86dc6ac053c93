/*
 * Shows a phone-number registration form that sends an SMS code, optionally guarded by an image
 * captcha, and then registers the account with the server. processClick routes each tap. The
 * send-code button checks its input and calls sendCodeTask, and a successful send starts a
 * 60-second countdown on that button. The register button checks its input and calls
 * phoneRegisterTask. The SDK's imageCode flag being "1" decides, at each check, whether the
 * captcha widgets are shown, checked and sent. On successful registration the response goes to the
 * SDK login handler, the account is saved, the caller's callback and the register report run, and
 * the dialog closes.
 */
package com.mg.gamesdk.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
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
import com.mg.gamesdk.util.DeviceUtils;
import com.mg.gamesdk.util.EncryptUtils;
import com.mg.gamesdk.util.OkHttpUtils;
import com.mg.gamesdk.util.ResourceUtil;
import com.mg.gamesdk.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 手机注册
 */

public class PhoneRegisterDialog extends BaseDialog {
    private TextView agreementTv, sendCodeTv;
    private EditText phoneEt, codeEt, passwordEt, imageCodeEt;
    private ImageView imageCodeIv, showPswIv;
    private CheckBox checkView;
    /**
     * True while the password shows as plain text; starts false to match the masked input and
     * flips on each eye-icon tap.
     */
    private boolean isShowPsw;
    /**
     * Optional prefill values from the four-argument constructor, used only when both are
     * non-empty.
     */
    private String phone, password;
    private View lineView;

    /**
     * 手机注册
     *
     * @param context
     * @param callback
     */
    public PhoneRegisterDialog(Context context, ApiCallback callback) {
        super(context);
        this.callback = callback;
    }

    /**
     * 手机注册
     *
     * @param context
     * @param callback
     * @param phone    手机号
     * @param password 密码
     */
    public PhoneRegisterDialog(Context context, ApiCallback callback, String phone, String password) {
        super(context);
        this.callback = callback;
        this.phone = phone;
        this.password = password;
    }

    @Override
    protected void initView() {
        setContentView("dialog_mg_phone_register");
        agreementTv = getView("tv_pr_agreement");
        sendCodeTv = getView("tv_pr_send_code");
        phoneEt = getView("et_pr_phone");
        imageCodeEt = getView("et_image_code");
        codeEt = getView("et_pr_code");
        passwordEt = getView("et_pr_password");
        imageCodeIv = getView("iv_image_code");
        showPswIv = getView("iv_pr_show_psw");
        checkView = getView("cb_pr_check");
        lineView = getView("v_line2");
    }

    @Override
    protected void initListener() {
        setOnClick(sendCodeTv);
        setOnClick(imageCodeIv);
        setOnClick(showPswIv);
        setOnClick(agreementTv);
        setOnClick(getView("tv_phone_register"));
        setOnClick(getView("btn_pr_register"));
    }

    @Override
    protected void initData() {
        // The agreement box always starts unticked, so the user must tick it before register is
        // accepted.
        checkView.setChecked(false);
        agreementTv.setText(Html.fromHtml("同意<font color=\"#1F1E1E\">《用户注册和隐私协议》</font>"));
        // Both values must be present to prefill; if either is empty, neither field is filled.
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password)) {
            phoneEt.setText(phone);
            passwordEt.setText(password);
        }
        // Captcha mode is on only when the flag equals the string "1"; any other value, null
        // included, hides the captcha input, its image and the divider line.
        if ("1".equals(MGGameSDK.getInstance().imageCode)) {
            imageCodeEt.setVisibility(View.VISIBLE);
            imageCodeIv.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
            //设置验证码
            initImageCode();
        } else {
            imageCodeEt.setVisibility(View.GONE);
            imageCodeIv.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void processClick(View view) {
        if (view.getId() == getViewId("tv_phone_register")) {
            // The login dialog gets the same callback, so the caller is notified the same way
            // whichever dialog ends the flow.
            new LoginDialog(context, callback).show();
            dismiss();
        } else if (view.getId() == getViewId("tv_pr_send_code")) {
            String phone = phoneEt.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.show("手机号不能为空");
                return;
            }
            // The captcha text is required only in captcha mode; sendCodeTask reads it again from
            // the field instead of taking it as a parameter.
            if ("1".equals(MGGameSDK.getInstance().imageCode)) {
                String imageCode = imageCodeEt.getText().toString().trim();
                if (TextUtils.isEmpty(imageCode)) {
                    ToastUtils.show("图片验证码不能为空");
                    return;
                }
            }
            sendCodeTask(phone);
        } else if (view.getId() == getViewId("iv_image_code")) {//刷新图片验证码
            initImageCode();
        } else if (view.getId() == getViewId("iv_pr_show_psw")) {
            if (!isShowPsw) {
                isShowPsw = true;
                passwordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                isShowPsw = false;
                passwordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            // The icon follows the new state: the visible-eye drawable when the text is shown, the
            // crossed-out one when it is masked.
            showPswIv.setImageResource(isShowPsw ? ResourceUtil.getDrawableId(context, "mg_ic_login_cansee") : ResourceUtil.getDrawableId(context, "mg_ic_login_nosee"));
            // Changing the transformation method can move the cursor, so it is put back at the end
            // of the text.
            passwordEt.setSelection(passwordEt.getText().length());
        } else if (view.getId() == getViewId("btn_pr_register")) {
            // The agreement tick is checked before any field, so with the box unticked only the
            // agreement message appears.
            if (checkView.isChecked()) {
                String phone = phoneEt.getText().toString().trim();
                String code = codeEt.getText().toString().trim();
                String password = passwordEt.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.show("手机号不能为空");
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.show("验证码不能为空");
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    ToastUtils.show("密码不能为空");
                    return;
                }

                // The format rule lives in CommonUtils; the message tells the user 6 to 20
                // letters, digits or underscores.
                if (!CommonUtils.isPasswordCorrect(password)) {
                    ToastUtils.show("密码6-20位字母、数字、下划线");
                    return;
                }

                phoneRegisterTask(phone, code, password);
            } else {
                ToastUtils.show("请选择用户协议");
            }
        } else if (view.getId() == getViewId("tv_pr_agreement")) {
            // Opens WebViewActivity with no extras to show the agreement.
            context.startActivity(new Intent(context, WebViewActivity.class));
        }
    }

    private void startCounting() {
        // Counts down 60000 ms in 1000 ms ticks, so the label runs from about 59s to 1s before
        // onFinish.
        CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The button is disabled on every tick, so it cannot be tapped again during the
                // countdown.
                sendCodeTv.setEnabled(false);
                // Integer division drops the fraction; for example 42000 ms left gives "42s重新发送".
                String text = millisUntilFinished / 1000 + "s重新发送";
                String findText = "s重新发送";
                int indexInt = text.indexOf(findText);
                SpannableStringBuilder builder = new SpannableStringBuilder(text);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
                // The suffix is five characters long, so indexInt + 5 ends at the end of the text
                // and only the suffix turns red; for "42s重新发送" indexInt is 2 and the span covers 2
                // to 7.
                builder.setSpan(colorSpan, indexInt, indexInt + 5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                sendCodeTv.setText(builder);
            }

            @Override
            public void onFinish() {
                // Restores the label and re-enables the button so a new code can be requested.
                sendCodeTv.setText("发送验证码");
                sendCodeTv.setEnabled(true);
            }
        };
        countDownTimer.start();
    }

    /**
     * 设置验证码
     */
    private void initImageCode() {
        imageCodeTask();
    }

    /**
     * 发送验证码
     *
     * @param phone
     */
    private void sendCodeTask(final String phone) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("type", "reg");
        params.put("game_id", gameParams.gameId);
        params.put("time", CommonUtils.getCurrentTime());

        // Captcha fields are added only in captcha mode and before signing, so the sign covers
        // them.
        if ("1".equals(MGGameSDK.getInstance().imageCode)) {
            String imageCode = imageCodeEt.getText().toString().trim();
            params.put("device_id", DeviceUtils.getIMEI());
            params.put("image_code", imageCode);
        }

        // The sign is computed after every other key is put, so it covers them all; a param added
        // after this line would not be signed.
        params.put("sign", EncryptUtils.encryptMD5ToString(MGGameSDK.getInstance().gameParams.key
                + Arrays.sort(params)));
        // The countdown starts only on success. A failure shows the server message and leaves the
        // button enabled, and an exception is ignored.
        OkHttpUtils.getInstance().post(Api.PHONE_LOGINCODE, params, new ProgressDialog(context), new NetCallback() {
            @Override
            public void onSuccess(ResponseBean responseBean) {
                startCounting();
            }

            @Override
            public void onFail(int code, String errMsg) {
                ToastUtils.show(errMsg);
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    /**
     * 获取图片验证码
     */
    private void imageCodeTask() {
        Map<String, String> params = new HashMap<>();
        params.put("device_id", gameParams.deviceImei);
        params.put("type", "reg");
        params.put("game_id", gameParams.gameId);
        params.put("package_name", gameParams.channelName);
        params.put("time", CommonUtils.getCurrentTime());

        params.put("sign", EncryptUtils.encryptMD5ToString(MGGameSDK.getInstance().gameParams.key
                + Arrays.sort(params)));

        // Posted without a progress dialog, unlike the other two requests.
        OkHttpUtils.getInstance().post(Api.GET_IMAGE, params, new NetCallback() {
            @Override
            public void onSuccess(ResponseBean responseBean) {
                // The captcha image arrives Base64-encoded under "code"; invalid Base64 is caught
                // and logged, leaving the previous image shown.
                String imgBase64 = responseBean.jsonObj.optString("code");
                try {
                    //Base64解码
                    byte[] bytes = Base64.decode(imgBase64, Base64.DEFAULT);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    imageCodeIv.setImageBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int code, String errMsg) {

            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    /**
     * 注册
     *
     * @param phone
     * @param code
     * @param password
     */
    private void phoneRegisterTask(final String phone, String code, final String password) {
        Map<String, String> params = new HashMap<>();

        // The phone number doubles as the username, and reg_type "2" is sent for this phone
        // registration.
        params.put("username", phone);
        params.put("password", password);
        params.put("verity", code);
        params.put("reg_type", "2");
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
        params.put("device_brand", DeviceUtils.getManufacturer());
        // As in the other requests, the sign is added last so it covers every field above.
        params.put("sign", EncryptUtils.encryptMD5ToString(MGGameSDK.getInstance().gameParams.key
                + Arrays.sort(params)));
        OkHttpUtils.getInstance().post(Api.REGISTER, params, new ProgressDialog(context), new NetCallback() {
            @Override
            public void onSuccess(ResponseBean responseBean) {
                // Flags the response as a registration before it is passed to the SDK login
                // handler.
                responseBean.isRegister = true;
                MGGameSDK.getInstance().onLoginResult(responseBean);
                // Saves the trimmed phone and password that were sent, not the raw field text.
                CommonUtils.saveAccountInfo(phone, password);
                callback.onSuccess(responseBean.data);
                TTManager.getInstance().reportAppRegister();
                // The dialog closes only after the SDK, storage, callback and report steps have
                // run.
                dismiss();
            }

            @Override
            public void onFail(int code, String errMsg) {
                ToastUtils.show(errMsg);
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }
}
