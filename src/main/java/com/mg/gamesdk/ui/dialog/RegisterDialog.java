/*
 * Account-registration dialog: on opening it asks the server for a generated username and password
 * and fills them into the two fields. On submit it either passes phone-number usernames to the
 * phone registration dialog or posts a signed registration request. A successful registration
 * reports the result to the SDK singleton, stores the account locally, fires the caller's
 * callback, saves a screenshot of the dialog and closes it. The same ApiCallback goes to the login
 * or phone dialog when the user switches, so whichever dialog finishes reports to the original
 * caller.
 */
package com.mg.gamesdk.ui.dialog;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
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
import com.mg.gamesdk.util.FileIOUtils;
import com.mg.gamesdk.util.OkHttpUtils;
import com.mg.gamesdk.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class RegisterDialog
        extends BaseDialog {

    private CheckBox checkView;
    private TextView agreementTv;
    private EditText usernameEt;
    private EditText passwordEt;

    /**
     * The callback is kept in the inherited field; it is called on successful registration and
     * handed on to the login or phone registration dialog.
     */
    public RegisterDialog(Context context, ApiCallback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    protected void initView() {
        setContentView("dialog_mg_register");
        agreementTv = getView("tv_agreement");
        usernameEt = getView("et_register_username");
        passwordEt = getView("et_register_password");
        checkView = getView("cb_check");
    }

    @Override
    protected void initListener() {
        setOnClick(agreementTv);
        setOnClick(getView("tv_register"));
        setOnClick(getView("btn_register_register"));
    }

    @Override
    protected void initData() {
        /* 默认用户协议取消选中 */
        checkView.setChecked(false);
        // The label is built as HTML so only the bracketed agreement title gets the darker colour;
        // tapping the label opens WebViewActivity.
        String text = "同意" + "<font color=\"#1F1E1E\">" + "《用户注册和隐私协议》" + "</font>";
        agreementTv.setText(Html.fromHtml(text));
        // Prefills the fields asynchronously; if the request fails they stay empty for manual
        // input.
        getRandomAccount();
    }

    @Override
    protected void processClick(View view) {
        int id = view.getId();
        if (id == getViewId("tv_register")) {  /* 去登录 */
            new LoginDialog(context, callback).show();
            dismiss();
        } else if (id == getViewId("btn_register_register")) { /* 注册 */
            // Registration is blocked until the agreement box is ticked; both inputs are trimmed,
            // and CommonUtils.checkFormat decides whether they are submitted.
            if (checkView.isChecked()) {
                String username = usernameEt.getText().toString().trim();
                String password = passwordEt.getText().toString().trim();
                if (CommonUtils.checkFormat(username, password)) {
                    registerTask(username, password);
                }
            } else {
                ToastUtils.show("请选择用户协议");
            }
        } else if (id == getViewId("tv_agreement")) {
            context.startActivity(new Intent(context, WebViewActivity.class));
        }
    }

    /**
     * 获取随机账号,密码
     */
    private void getRandomAccount() {
        randomAccountTask();
    }

    /**
     * 屏幕截图
     */
    private void screenShot() {
        // Draws the dialog's decor view into an ARGB_8888 bitmap the size of the window, so the
        // image shows the credentials as they are displayed.
        try {
            View decorView = getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            decorView.draw(canvas);
            File dir;
            // Without write-storage permission the image goes to the app's own external pictures
            // folder; with it, into DCIM/Camera under the external storage path.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            } else {
                dir = new File(FileIOUtils.getExternalStoragePath() + "/DCIM/Camera");
            }
            // The file is named after the current time in milliseconds, so successive screenshots
            // get distinct names unless taken within the same millisecond.
            String imgFilePath = dir.getPath() + "/" + System.currentTimeMillis() + ".png";
            File file = new File(imgFilePath);
            // The folder is created before the stream is opened, since FileOutputStream fails when
            // the parent directory is missing.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            FileOutputStream out = new FileOutputStream(file);
            // The quality argument of 90 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();

            // 最后通知图库更新
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            context.sendBroadcast(intent);
            ToastUtils.show("截屏文件已保存至" + imgFilePath);
        } catch (Exception e) {
            // Any failure here, including a null folder from getExternalFilesDir, is only printed,
            // so the registration success handler that calls this still goes on to report and
            // dismiss.
            e.printStackTrace();
        }
    }

    /**
     * 随机账号,密码
     */
    private void randomAccountTask() {
        Map<String, String> params = new HashMap<>();
        // The signature is the MD5 of the SDK key followed by Arrays.sort's rendering of the
        // params; the argument is evaluated before put, so "sign" itself is not part of the signed
        // string.
        params.put("game_id", gameParams.gameId);
        params.put("time", CommonUtils.getCurrentTime());
        params.put("sign", EncryptUtils.encryptMD5ToString(MGGameSDK.getInstance().gameParams.key +
                Arrays.sort(params)));
        OkHttpUtils.getInstance().post(Api.REGISTER_PASSWORD, params, new NetCallback() {
            @Override
            public void onSuccess(ResponseBean responseBean) {
                // optString gives an empty string for a missing key, so a reply without these
                // fields clears the inputs.
                usernameEt.setText(responseBean.jsonObj.optString("username"));
                passwordEt.setText(responseBean.jsonObj.optString("password"));
            }

            // Errors and failures are ignored; the user can still type credentials by hand.
            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onFail(int code, String msg) {

            }
        });
    }

    /**
     * 注册
     */
    private void registerTask(final String username, final String password) {
        // The anchored pattern accepts exactly 11 digits starting with 1 and a second digit of
        // 3–9: 13912345678 matches, while 12345678901 (second digit 2) and 1391234567 (10 digits)
        // do not.
        Pattern pattern = Pattern.compile("^1[3-9][0-9]{9}$");
        boolean isPhone = pattern.matcher(username).find();
        if(isPhone){
            ToastUtils.show("检测到手机号，请使用手机号注册方式");
            // The toast gets one second on screen, then the phone registration dialog opens with
            // the entered values and this one closes; no request is sent from this dialog.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new PhoneRegisterDialog(context,callback,username,password).show();
                    dismiss();
                }
            },1000);
            return;
        }
        // Device, channel and package details come from the inherited gameParams; the signature is
        // computed as in randomAccountTask, after every other entry is in the map.
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        params.put("reg_type", "1");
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
        params.put("sign", EncryptUtils.encryptMD5ToString(MGGameSDK.getInstance().gameParams.key +
                Arrays.sort(params)));
        OkHttpUtils.getInstance().post(Api.REGISTER, params, new ProgressDialog(context),
                new NetCallback() {
                    @Override
                    public void onSuccess(ResponseBean responseBean) {
                        // The registration flag is set before the response reaches onLoginResult,
                        // and the SDK and local account store are updated before the caller's
                        // callback fires.
                        responseBean.isRegister = true;
                        MGGameSDK.getInstance().onLoginResult(responseBean);
                        CommonUtils.saveAccountInfo(username, password);
                        callback.onSuccess(responseBean.data);
                        // Taken before dismiss, while the window showing the credentials is still
                        // attached.
                        screenShot();
                        TTManager.getInstance().reportAppRegister();
                        dismiss();
                    }

                    // Exceptions show nothing; only server failures are toasted, via onFail.
                    @Override
                    public void onError(Exception e) {

                    }

                    @Override
                    public void onFail(int code, String msg) {
                        ToastUtils.show(msg);
                    }
                });
    }

}
