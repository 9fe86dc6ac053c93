/*
 * Dialog that links a phone number to the signed-in account. initData shows the username of the
 * last saved account. The send-code button requests an SMS code and, on success, starts a
 * 60-second countdown on that same button. The bind button posts the phone and code. Both requests
 * add uid and sdkToken from MGGameSDK's userBean, go through OkHttpUtils with a ProgressDialog,
 * and show server failures as a toast. A successful bind sets userBean.phone to true before the
 * dialog closes.
 */
package com.mg.gamesdk.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mg.gamesdk.MGGameSDK;
import com.mg.gamesdk.NetCallback;
import com.mg.gamesdk.bean.ResponseBean;
import com.mg.gamesdk.config.Api;
import com.mg.gamesdk.util.EncodeUtils;
import com.mg.gamesdk.util.OkHttpUtils;
import com.mg.gamesdk.util.SPUtils;
import com.mg.gamesdk.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 游戏内-绑定手机号
 */
public class BindPhoneDialog extends BaseDialog {

    /**
     * Bound by name in initView; sendCodeTv is also the countdown display, so its text and enabled
     * state change while a timer runs.
     */
    private TextView usernameTv, sendCodeTv;
    private EditText phoneEt, codeEt;

    public BindPhoneDialog(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        setContentView("dialog_mg_bind_phone");
        usernameTv = getView("tv_sbp_username");
        sendCodeTv = getView("tv_sbp_send_code");
        phoneEt = getView("et_sbp_phone");
        codeEt = getView("et_sbp_code");
    }

    @Override
    protected void initListener() {
        // tv_bind_phone is handled in processClick as a close control, not as a bind action.
        setOnClick(sendCodeTv);
        setOnClick(getView("tv_bind_phone"));
        setOnClick(getView("btn_sbp_bind"));
    }

    @Override
    protected void initData() {
        // accountInfo is a Base64 string holding a JSON array of saved accounts, and the last
        // element is taken as the current one. Any decode or parse failure is caught and leaves
        // the label as the layout set it. That includes an empty array, where get(-1) throws.
        String encodeInfo = SPUtils.getInstance().getString("accountInfo");
        if (!TextUtils.isEmpty(encodeInfo)) {
            try {
                String accountInfo = new String(EncodeUtils.base64Decode(encodeInfo));
                JSONArray jsonArray = new JSONArray(accountInfo);
                JSONObject lastAccount = (JSONObject) jsonArray.get(jsonArray.length() - 1);
                // optString yields an empty string when the entry has no username key, so only the
                // prefix is shown.
                usernameTv.setText("\u8d26\u53f7\uff1a".concat(lastAccount.optString("username")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void processClick(View view) {
        // Ids are resolved from resource names through getViewId at each click and compared
        // against the tapped view.
        int id = view.getId();
        if (id == getViewId("tv_bind_phone")) {
            dismiss();
        } else if (id == getViewId("tv_sbp_send_code")) {
            // Only emptiness after trimming is checked here; the number's format is left to the
            // server.
            String phone = phoneEt.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.show("\u624b\u673a\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
                return;
            }
            // The countdown starts only in the request's success callback, so a failed request
            // leaves the button enabled for another try.
            sendCodeTask(phone);
        } else if (id == getViewId("btn_sbp_bind")) {
            String phone = phoneEt.getText().toString().trim();
            String code = codeEt.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.show("\u624b\u673a\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
                return;
            }
            if (TextUtils.isEmpty(code)) {
                ToastUtils.show("\u9a8c\u8bc1\u7801\u4e0d\u80fd\u4e3a\u7a7a");
                return;
            }
            bindPhoneTask(phone, code);
        }
    }

    /**
     * 验证码倒计时
     */
    private void startCounting() {
        // Runs for 60000 ms with a tick every 1000 ms. A tick with 59,980 ms left shows 59, and
        // the text keeps counting down until onFinish restores the label and re-enables the
        // button.
        new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long millsec) {
                // Disabling on every tick keeps the button unusable for the whole countdown.
                sendCodeTv.setEnabled(false);
                String str = (millsec / 1000) + "s\u91cd\u65b0\u53d1\u9001";
                // The suffix begins right after the seconds digits: for "59s…" start is 2, so the
                // span colours only the suffix red and the number keeps the default colour.
                int start = str.indexOf("s\u91cd\u65b0\u53d1\u9001");
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(str);
                spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.RED), start,
                        start + "s\u91cd\u65b0\u53d1\u9001".length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                sendCodeTv.setText(spannableStringBuilder);
            }

            @Override
            public void onFinish() {
                sendCodeTv.setText("\u53d1\u9001\u9a8c\u8bc1\u7801");
                sendCodeTv.setEnabled(true);
            }
        }.start();
    }

    /**
     * 获取短信验证码请求
     */
    private void sendCodeTask(String phone) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        // userBean must already be set by a login, or reading uid throws NullPointerException
        // here.
        params.put("uid", MGGameSDK.getInstance().userBean.uid);
        params.put("token", MGGameSDK.getInstance().userBean.sdkToken);

        OkHttpUtils.getInstance().post(Api.BIND_PHONE_CODE, params, new ProgressDialog(context), new NetCallback() {
            @Override
            public void onSuccess(ResponseBean data) {
                startCounting();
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

    /**
     * 绑定手机号请求
     */
    private void bindPhoneTask(String phone, String code) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        params.put("uid", MGGameSDK.getInstance().userBean.uid);
        params.put("token", MGGameSDK.getInstance().userBean.sdkToken);

        OkHttpUtils.getInstance().post(Api.BIND_PHONE, params, new ProgressDialog(context), new NetCallback() {
            @Override
            public void onSuccess(ResponseBean data) {
                ToastUtils.show("\u7ed1\u5b9a\u624b\u673a\u6210\u529f");
                // Marks the shared user state as bound only after the server confirms.
                MGGameSDK.getInstance().userBean.phone = true;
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
