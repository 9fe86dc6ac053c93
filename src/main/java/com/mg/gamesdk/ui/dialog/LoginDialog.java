/*
 * Shows the account login dialog and hands control to the other account dialogs. When set up, it
 * fills the fields from the last entry of the stored account list. The dropdown arrow opens a
 * popup of saved accounts that also fills both fields. The login button checks the format and then
 * posts a signed login. On success it records the result with the SDK, saves the account, reports
 * to the caller's callback and closes. The other links replace this dialog with the
 * forgot-password, register or phone-register dialog, passing the same callback along.
 */
package com.mg.gamesdk.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.mg.gamesdk.ApiCallback;
import com.mg.gamesdk.MGGameSDK;
import com.mg.gamesdk.NetCallback;
import com.mg.gamesdk.TTManager;
import com.mg.gamesdk.bean.ResponseBean;
import com.mg.gamesdk.config.Api;
import com.mg.gamesdk.ui.popup.AccountListPopup;
import com.mg.gamesdk.util.Arrays;
import com.mg.gamesdk.util.CommonUtils;
import com.mg.gamesdk.util.DeviceUtils;
import com.mg.gamesdk.util.EncodeUtils;
import com.mg.gamesdk.util.EncryptUtils;
import com.mg.gamesdk.util.OkHttpUtils;
import com.mg.gamesdk.util.ResourceUtil;
import com.mg.gamesdk.util.SPUtils;
import com.mg.gamesdk.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginDialog extends BaseDialog {

    private EditText usernameEt, passwordEt;
    private ImageView moreIv, showPswIv;
    /**
     * False means the password is masked; the eye icon flips it.
     */
    private boolean isShowPsw;

    public LoginDialog(Context context, ApiCallback callback) {
        super(context);
        this.callback = callback;
    }


    @Override
    protected void initView() {
        setContentView("dialog_mg_login");
        usernameEt = getView("et_login_username");
        passwordEt = getView("et_login_password");
        moreIv = getView("iv_login_more");
        showPswIv = getView("iv_login_show_psw");
    }

    @Override
    protected void initListener() {
        setOnClick(getView("tv_login_forget_password"));
        setOnClick(getView("tv_login_register"));
        setOnClick(getView("tv_login_phone"));
        setOnClick(getView("tv_login_account_register"));
        setOnClick(getView("btn_login_login"));
        setOnClick(getView("iv_login_more"));
        setOnClick(getView("tv_login"));
        setOnClick(showPswIv);
    }

    @Override
    protected void initData() {
        // 获取上次登录的账密
        String accountInfo = SPUtils.getInstance().getString("accountInfo");
        if (!TextUtils.isEmpty(accountInfo)) {
            try {
                // The stored value is Base64 text of a JSON array of accounts. The last element is
                // used as the most recent one. An empty array makes get(-1) throw, and like bad
                // Base64 or bad JSON this is caught, leaving the fields blank.
                JSONArray jsonArray = new JSONArray(new String(EncodeUtils.base64Decode(accountInfo)));
                JSONObject jsonObject = (JSONObject) jsonArray.get(jsonArray.length() - 1);
                usernameEt.setText(jsonObject.optString("username"));
                passwordEt.setText(jsonObject.optString("password"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void processClick(View view) {
        int id = view.getId();
        if (id == getViewId("tv_login_forget_password")) {
            // 忘记密码
            new ForgetPasswordDialog(context, callback).show();
            dismiss();
        } else if (id == getViewId("tv_login_register")) {
            // 注册
            new RegisterDialog(context, callback).show();
            dismiss();
        } else if (id == getViewId("tv_login_phone")) {
            // 手机注册
            new PhoneRegisterDialog(context, callback).show();
            dismiss();
        } else if (id == getViewId("tv_login_account_register")) {
            // 账号注册
            new AccountRegisterDialog(context, callback).show();
            dismiss();
        } else if (id == getViewId("btn_login_login")) {
            // 登录
            String username = usernameEt.getText().toString().trim();
            String password = passwordEt.getText().toString().trim();
            // checkFormat decides both whether the login request is sent and what the user is
            // told; when it returns false, nothing is posted.
            if (CommonUtils.checkFormat(username, password)) {
                // 登录
                loginTask(username, password);
            }
        } else if (id == getViewId("iv_login_more")) {
            // The arrow points up while the popup is open, and the dismiss listener turns it back
            // down, however the popup closes.
            moreIv.setImageResource(ResourceUtil.getDrawableId(context, "mg_ic_up"));
            // The popup is given the username field's width so the list lines up under it when
            // shown as a dropdown.
            AccountListPopup accountListPopup = new AccountListPopup(context, 0, usernameEt.getWidth());
            accountListPopup.setOnClickItemListener(new AccountListPopup.OnClickItemListener() {
                @Override
                public void onClickItem(JSONObject jsonObject) {
                    // Picking an account overwrites both fields; the password's masked or shown
                    // state is left as it is.
                    usernameEt.setText(jsonObject.optString("username"));
                    passwordEt.setText(jsonObject.optString("password"));
                }
            });

            accountListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    moreIv.setImageResource(ResourceUtil.getDrawableId(context, "mg_ic_down"));
                }
            });

            accountListPopup.showAsDropDown(usernameEt);
        } else if (id == getViewId("iv_login_show_psw")) {
            // 显示隐藏密码
            if (!isShowPsw) {
                isShowPsw = true;
                passwordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                isShowPsw = false;
                passwordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }

            showPswIv.setImageResource(ResourceUtil.getDrawableId(context, isShowPsw ? "mg_ic_login_cansee": "mg_ic_login_nosee"));
            // Changing the transformation method resets the cursor, so it is moved back to the
            // end.
            passwordEt.setSelection(passwordEt.getText().length());
        } else if (id == getViewId("tv_login")) {
            // 测试入口：2秒内连续点击5次弹出调试对话框
            if (MGGameSDK.getInstance().adTest == 1) {
                // 拷贝前面数据，丢弃开头，最后一位统计开机时间，赋值
                System.arraycopy(mHints, 1, mHints, 0, mHints.length - 1);
                // mHints holds the last five tap times, oldest first, and each tap shifts out the
                // oldest.
                mHints[mHints.length - 1] = SystemClock.uptimeMillis();

                // Taps at 1000, 1300, 1600, 1900 and 2400 ms give 2400 - 1000 = 1400, which is
                // within 2000, so the dialog opens. Until five taps have happened the unfilled
                // slots stay 0, which keeps the gap far above 2000.
                if (SystemClock.uptimeMillis() - mHints[0] <= 2000) { // 最早一次点击距现在不超过两秒，说明两秒内连续点击了5次
                    AlertDialog alertDialog = new AlertDialog.Builder(context).setMessage("Test").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            TTManager.getInstance().debug();
                            dialogInterface.dismiss();
                        }
                    }).create();
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();

                }
            }
        }
    }

    /**
     * Five slots means five taps are needed; changing the length changes the tap count of the test
     * gesture.
     */
    private long[] mHints = new long[5];
    private void loginTask(final String username, final String password) {
        Map<String, String> param = new HashMap<>();
        param.put("username", username);
        param.put("password", password);
        param.put("package_name", gameParams.channelName);
        param.put("package_version", gameParams.packageVersion);
        param.put("device_id", gameParams.deviceImei);
        param.put("uuid", gameParams.uuid);
        param.put("sdk_version", gameParams.sdkVersion);
        param.put("extra", CommonUtils.getExtraData());
        param.put("game_id", gameParams.gameId);
        param.put("time", CommonUtils.getCurrentTime());
        param.put("oaid", gameParams.oaid);
        param.put("device_type", gameParams.deviceType);
        param.put("device_name", gameParams.deviceName);
        param.put("device_version", gameParams.deviceVersion);
        param.put("device_brand", DeviceUtils.getManufacturer());
        param.put("channel_id", gameParams.channelId);
        // The sign is computed last, over every parameter put above. A field added after this line
        // would not be covered.
        param.put("sign", EncryptUtils.encryptMD5ToString(MGGameSDK.getInstance().gameParams.key + Arrays.sort(param)));
        OkHttpUtils.getInstance().post(Api.LOGIN, param, new ProgressDialog(context), new NetCallback() {

            @Override
            public void onSuccess(ResponseBean response) {
                // With a null callback, a successful response is ignored: nothing is recorded or
                // saved, and the dialog stays open.
                if (callback != null) {
                    // The SDK records the login result before the account is saved and the caller
                    // is told, and the dialog closes last.
                    MGGameSDK.getInstance().onLoginResult(response);
                    CommonUtils.saveAccountInfo(username, password);
                    callback.onSuccess(response.data);
                    dismiss();
                }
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
