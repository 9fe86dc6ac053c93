/*
 * Resets an account password by phone inside a dialog. When shown, it checks the SDK's imageCode
 * flag; if that is "1", it shows the picture-code row and fetches a picture code. A send-code tap
 * checks the inputs, then posts a signed request, and on success locks the send button for a 60 s
 * countdown. A submit tap checks the phone, code and password, then posts the reset; on success it
 * saves the account and swaps this dialog for LoginDialog. The imageCode flag is read again on
 * every send, so the layout and the request stay in step only if the flag does not change while
 * the dialog is open.
 */
package com.mg.gamesdk.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mg.gamesdk.ApiCallback;
import com.mg.gamesdk.MGGameSDK;
import com.mg.gamesdk.NetCallback;
import com.mg.gamesdk.bean.ResponseBean;
import com.mg.gamesdk.config.Api;
import com.mg.gamesdk.util.Arrays;
import com.mg.gamesdk.util.CommonUtils;
import com.mg.gamesdk.util.DeviceUtils;
import com.mg.gamesdk.util.EncryptUtils;
import com.mg.gamesdk.util.OkHttpUtils;
import com.mg.gamesdk.util.ResourceUtil;
import com.mg.gamesdk.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class ForgetPasswordDialog extends BaseDialog {

    private TextView sendCodeTv;
    private EditText phoneEt, imageCodeEt, codeEt, passwordEt;
    private ImageView imageCodeIv, showPswIv;
    /**
     * False means the password is masked. Each tap on the eye icon flips it, and its value picks
     * the icon.
     */
    private boolean isShowPsw;
    private View lineView;
    private TextView contactUsTv;


    /**
     * The callback is passed on unchanged to any LoginDialog this dialog opens, so the result of
     * the eventual login reaches the original caller.
     */
    public ForgetPasswordDialog(Context context, ApiCallback callback) {
        super(context);
        this.callback = callback;
    }


    @Override
    protected void initView() {
        setContentView("dialog_mg_forget_password");
        sendCodeTv = getView("tv_fp_send_code");
        phoneEt = getView("et_fp_phone");
        imageCodeEt = getView("et_fp_image_code");
        codeEt = getView("et_fp_code");
        passwordEt = getView("et_fp_password");
        imageCodeIv = getView("iv_fp_image_code");
        showPswIv = getView("iv_fp_show_psw");
        lineView = getView("v_line2");
        contactUsTv = getView("tv_fp_contact_us");
    }

    @Override
    protected void initListener() {
        setOnClick(imageCodeIv);
        setOnClick(sendCodeTv);
        setOnClick(showPswIv);
        setOnClick(getView("tv_forget_password"));
        setOnClick(getView("tv_fp_contact_us"));
        setOnClick(getView("btn_fp_submit"));
    }

    @Override
    protected void initData() {
        // With the flag at "1", the picture-code field, its image and the divider are shown, and
        // the first picture is requested at once. Otherwise all three are hidden, and send-code
        // neither asks for nor sends a picture code.
        if ("1".equals(MGGameSDK.getInstance().imageCode)) {
            imageCodeEt.setVisibility(View.VISIBLE);
            imageCodeIv.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
            initImageCode();
        } else {
            imageCodeEt.setVisibility(View.GONE);
            imageCodeIv.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }

        contactUsTv.setTextSize(12);
        contactUsTv.setText("客服QQ：" + MGGameSDK.getInstance().kfQq);
    }

    @Override
    protected void processClick(View view) {
        int id = view.getId();
        if (id == getViewId("tv_forget_password")) {
            // 登录
            new LoginDialog(context, callback).show();
            dismiss();
        } else if (id == getViewId("tv_fp_contact_us")) {
            // 跳转到QQ
            try {
                // The chat URI is built from the configured support number kfQq, so an empty kfQq
                // gives an empty uin.
                String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + MGGameSDK.getInstance().kfQq + "&version=1&src_type=web&web_src=oicqzone.com";
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                // startActivity throws when no installed app handles this URI scheme; the user is
                // then shown the support number to contact by hand.
                ToastUtils.show("该设备不支持跳转到QQ，请手动打开，QQ：" + MGGameSDK.getInstance().kfQq);
            }
        } else if (id == getViewId("iv_fp_image_code")) {
            // Tapping the picture fetches a new one, replacing the image when the response
            // decodes.
            initImageCode();
        } else if (id == getViewId("tv_fp_send_code")) {
            // 发送验证码
            String phone = phoneEt.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.show("手机号不能为空");
                return;
            }

            // This mirrors the check in sendCodeTask, which adds image_code only under the same
            // flag.
            if ("1".equals(MGGameSDK.getInstance().imageCode)) {
                String imageCode = imageCodeEt.getText().toString().trim();
                if (TextUtils.isEmpty(imageCode)) {
                    ToastUtils.show("图片验证码不能为空");
                    return;
                }
            }

            sendCodeTask(phone);
        } else if (id == getViewId("iv_fp_show_psw")) {
            // 显示隐藏密码
            if (!isShowPsw) {
                isShowPsw = true;
                passwordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                isShowPsw = false;
                passwordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }

            // The icon shows the new state: "cansee" while the text is readable, "nosee" while it
            // is masked.
            showPswIv.setImageResource(ResourceUtil.getDrawableId(context, isShowPsw ? "mg_ic_login_cansee": "mg_ic_login_nosee"));
            // Changing the transformation method resets the cursor, so it is put back after the
            // last character.
            passwordEt.setSelection(passwordEt.getText().length());
        } else if (id == getViewId("btn_fp_submit")) {
            // 重置密码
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
            // The toast states the rule as 6 to 20 letters, digits or underscores; the check
            // itself is in CommonUtils.isPasswordCorrect.
            if (!CommonUtils.isPasswordCorrect(password)) {
                ToastUtils.show("密码6-20位字母、数字、下划线");
                return;
            }
            resetPasswordTask(phone, code, password);
        }
    }

    private void startCounting() {
        // Counts down 60000 ms, ticking every 1000 ms. The first tick runs on start(), which
        // disables the button at once; onFinish re-enables it.
        new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                sendCodeTv.setEnabled(false);
                // Integer division drops the milliseconds: 45200 ms left gives "45s重新发送".
                String countStr = millisUntilFinished / 1000 + "s重新发送";
                int endIndex = countStr.indexOf("s重新发送");
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(countStr);
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.RED);
                // For "45s重新发送", endIndex is 2, so characters 2 to 7, the five-character suffix,
                // are red and the digits keep the default colour.
                spannableStringBuilder.setSpan(foregroundColorSpan, endIndex, endIndex + 5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                sendCodeTv.setText(spannableStringBuilder);
            }

            @Override
            public void onFinish() {
                sendCodeTv.setText("发送验证码");
                sendCodeTv.setEnabled(true);
            }
        }.start();
    }

    /**
     * 获取图片验证码
     */
    private void initImageCode() {
        // Kept as a separate entry point so that initData and the image tap share one call.
        imageCodeTask();
    }

    /**
     * 发送验证码接口
     */
    private void sendCodeTask(String phone) {
        Map<String, String> param = new HashMap<>();
        param.put("phone", phone);
        // "find" marks this as a password-recovery code, and the picture code is requested with
        // the same type.
        param.put("type", "find");
        param.put("game_id", gameParams.gameId);
        param.put("time", CommonUtils.getCurrentTime());

        if ("1".equals(MGGameSDK.getInstance().imageCode)) {
            String imageCode = imageCodeEt.getText().toString().trim();
            // The device id here comes from DeviceUtils.getIMEI(), while imageCodeTask uses
            // gameParams.deviceImei.
            param.put("device_id", DeviceUtils.getIMEI());
            param.put("image_code", imageCode);
        }

        // The sign must be the last entry put, because it is computed from the map as it stands.
        // Any parameter added after this line would not be covered by it.
        param.put("sign", EncryptUtils.encryptMD5ToString(MGGameSDK.getInstance().gameParams.key + Arrays.sort(param)));
        // The countdown starts only after the server accepts the request, so a failed send leaves
        // the button usable. A failure shows the server's message.
        OkHttpUtils.getInstance().post(Api.PHONE_LOGINCODE, param, new ProgressDialog(context), new NetCallback() {

            @Override
            public void onSuccess(ResponseBean response) {
                startCounting();
            }

            @Override
            public void onFail(int code, String msg) {
                ToastUtils.show(msg);
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    /**
     * 获取图片验证码接口
     */
    private void imageCodeTask() {
        Map<String, String> param = new HashMap<>();
        param.put("device_id", gameParams.deviceImei);
        param.put("type", "find");
        param.put("game_id", gameParams.gameId);
        param.put("package_name", gameParams.channelName);
        param.put("time", CommonUtils.getCurrentTime());
        param.put("sign", EncryptUtils.encryptMD5ToString(MGGameSDK.getInstance().gameParams.key + Arrays.sort(param)));
        // Unlike the other two requests, this one passes no ProgressDialog. Failure and error
        // leave the previous picture in place.
        OkHttpUtils.getInstance().post(Api.GET_IMAGE, param, new NetCallback() {

            @Override
            public void onSuccess(ResponseBean response) {
                String code = response.jsonObj.optString("code");
                try {
                    // The "code" field carries Base64 image bytes. Malformed Base64 throws and is
                    // caught below. Bytes that are not an image make decodeByteArray return null,
                    // which clears the image view.
                    byte[] decode = Base64.decode(code, Base64.DEFAULT);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                    imageCodeIv.setImageBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int code, String msg) {

            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    private void resetPasswordTask(String phone, String code, String password) {
        Map<String, String> param = new HashMap<>();
        param.put("phone", phone);
        param.put("password", password);
        // The SMS code is sent under the key "verity".
        param.put("verity", code);
        param.put("game_id", gameParams.gameId);
        param.put("time", CommonUtils.getCurrentTime());
        param.put("sign", EncryptUtils.encryptMD5ToString(MGGameSDK.getInstance().gameParams.key + Arrays.sort(param)));
        OkHttpUtils.getInstance().post(Api.FIND_PASSWORD, param, new ProgressDialog(context), new NetCallback() {

            @Override
            public void onSuccess(ResponseBean response) {
                ToastUtils.show("重置密码成功");
                // The phone number and the new password are saved as account info before the
                // LoginDialog is created and shown.
                CommonUtils.saveAccountInfo(phone, password);
                // 登录
                new LoginDialog(context, callback).show();
                dismiss();
            }

            @Override
            public void onFail(int code, String msg) {
                ToastUtils.show(msg);
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }
}
