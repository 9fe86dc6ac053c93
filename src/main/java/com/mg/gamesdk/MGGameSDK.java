package com.mg.gamesdk;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.bytedance.hume.readapk.HumeSDK;
import com.mg.gamesdk.bean.GameParams;
import com.mg.gamesdk.bean.PayParams;
import com.mg.gamesdk.bean.ResponseBean;
import com.mg.gamesdk.bean.UserBean;
import com.mg.gamesdk.bean.UserExtraData;
import com.mg.gamesdk.config.Api;
import com.mg.gamesdk.ui.activity.PayActivity;
import com.mg.gamesdk.ui.dialog.AnnouncementDialog;
import com.mg.gamesdk.ui.dialog.BindIdDialog;
import com.mg.gamesdk.ui.dialog.DownApkDialog;
import com.mg.gamesdk.ui.dialog.ExitDialog;
import com.mg.gamesdk.ui.dialog.LoginDialog;
import com.mg.gamesdk.ui.dialog.ProgressDialog;
import com.mg.gamesdk.ui.dialog.RegisterDialog;
import com.mg.gamesdk.ui.dialog.SdkExitDialog;
import com.mg.gamesdk.ui.view.FloatMenuManager;
import com.mg.gamesdk.util.Arrays;
import com.mg.gamesdk.util.CommonUtils;
import com.mg.gamesdk.util.DeviceUtils;
import com.mg.gamesdk.util.EncryptUtils;
import com.mg.gamesdk.util.LogUtils;
import com.mg.gamesdk.util.MyTask;
import com.mg.gamesdk.util.NetworkUtils;
import com.mg.gamesdk.util.OkHttpUtils;
import com.mg.gamesdk.util.SPUtils;
import com.mg.gamesdk.util.TimerUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;

/**
 * Process-wide singleton holding SDK state. Most methods expect init to have run first, and the
 * user-related calls also expect onLoginResult to have set userBean.
 */
public class MGGameSDK {

    /**
     * Each entry point that takes an Activity replaces this, so later calls and callbacks use the
     * most recent one. get() returns null once that activity has been collected.
     */
    public WeakReference<Activity> reference;
    private static MGGameSDK instance;

    //游戏参数信息
    public GameParams gameParams;

    //sdk参数信息
    public String kfQq;         //客服QQ
    public String imageCode;    //验证码
    public String edition;
    public int dt;
    public int announce;        //是否显示公告
    public String idNo;
    public String upurl;        //跟新apk地址
    public String upvs;        //更新apk号
    public String fcmNewsUrl;   //防沉迷公告
    public JSONArray adCallback;

    public int state;
    public int needAuth; //是否需要验证身份证
    public UserBean userBean;  //用户信息
    public LogoutCallback onLogoutCallback;
    public boolean isFirstAnnounce = true;  //公告是否是第一次弹出
    public boolean isFirstInit = false; //sdk是否是第一次初始化
    public int adTest = 1;

    /**
     * Lazily created on first call; later calls return the same object.
     */
    public static MGGameSDK getInstance() {
        if (instance == null) {
            synchronized (MGGameSDK.class) {
                if (instance == null) {
                    instance = new MGGameSDK();
                }
            }
        }
        return instance;
    }

    /**
     * gameId and gameKey are ignored; both values are read from manifest metadata in
     * init(Activity).
     */
    public void init(Activity activity, String gameId, String gameKey) {
        init(activity);
    }

    /**
     * The reference must be set before getChannel, which reads the APK path through it. Every
     * branch ends in getOAID and then initAll, except the permission request, which continues in
     * onRequestPermissionResult.
     */
    public void init(Activity activity) {
        reference = new WeakReference<>(activity);
        gameParams = new GameParams();
        CommonUtils.autoSize(activity);
        gameParams.deviceName = DeviceUtils.getModel();
        gameParams.deviceVersion = DeviceUtils.getSysVersion();
        gameParams.gameId = CommonUtils.getMetaData("MG_GAME_ID");
        gameParams.key = CommonUtils.getMetaData("MG_GAME_KEY");
        gameParams.packageVersion = CommonUtils.getMetaData("MG_PACKAGE_VERSION");
        gameParams.sdkVersion = CommonUtils.getMetaData("MG_SDK_VERSION");
        // The channel entry inside the APK comes first; manifest metadata is only used when either
        // the name or the id is still empty.
        getChannel();
        if (TextUtils.isEmpty(gameParams.channelName) || TextUtils.isEmpty(gameParams.channelId)) {
            gameParams.channelName = CommonUtils.getMetaData("MG_PACKAGE_NAME");
            gameParams.channelId = CommonUtils.getMetaData("MG_CHANNEL_ID");
        }
        // A HumeSDK channel string overrides channelName only; channelId keeps its earlier value.
        // For example, "7-foo_android_bar_42x" becomes "foo_android_bar_42": the leading number
        // and anything after the last digits are dropped. find() also accepts a match that starts
        // mid-string.
        try {
            String channel = HumeSDK.getChannel(activity);
            if (!TextUtils.isEmpty(channel)) {
                Pattern pattern = Pattern.compile("(\\d+)-([a-z0-9]+)_(android)_([a-z0-9]+)_(\\d+).*");
                Matcher matcher = pattern.matcher(channel);
                if (matcher.find()) {
                    gameParams.channelName = matcher.group(2) + "_" + matcher.group(3) + "_" + matcher.group(4) + "_" + matcher.group(5);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Below Android M permissions are granted at install, so identifiers are read directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            gameParams.uuid = DeviceUtils.getUUID();
            gameParams.deviceImei = DeviceUtils.getIMEI();
            getOAID();
        } else {
            String[] permissions = new String[]{
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            List<String> mPermissionList = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                if (ContextCompat.checkSelfPermission(reference.get(), permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(permissions[i]);
                }
            }
            if (mPermissionList.isEmpty()) {
                gameParams.uuid = DeviceUtils.getUUID();
                gameParams.deviceImei = DeviceUtils.getIMEI();
                getOAID();
            } else {
                //判断请求权限配置，若为0则不申请权限直接获取
                String request = CommonUtils.getMetaData("MG_REQUEST_PERMISSION");
                // A value of "0" skips the permission dialog and reads identifiers with whatever
                // access is already granted.
                if (!TextUtils.isEmpty(request) && "0".equals(request)) {
                    gameParams.uuid = DeviceUtils.getUUID();
                    gameParams.deviceImei = DeviceUtils.getIMEI();
                    getOAID();
                } else {
                    String[] mPermissions = mPermissionList.toArray(new String[0]);
                    // Request code 100 must match the check in onRequestPermissionResult, which
                    // resumes initialisation.
                    ActivityCompat.requestPermissions(reference.get(), mPermissions, 100);
                }
            }
        }
    }

    public void login(Activity activity, ApiCallback callback) {
        reference = new WeakReference<>(activity);
        // upurl stays empty until initSdk succeeds, so no update check happens before that. When
        // it is set, upvs and packageVersion must both parse as decimal integers. The update
        // dialog replaces the login flow; the two are never shown together.
        if (!TextUtils.isEmpty(upurl) && Integer.parseInt(upvs) > Integer.parseInt(gameParams.packageVersion)) {
            new DownApkDialog(reference.get(), upurl).show();
        } else {
            // A stored account chooses the login dialog; none chooses registration.
            String account = SPUtils.getInstance().getString("accountInfo");
            if (TextUtils.isEmpty(account)) {
                new RegisterDialog(reference.get(), callback).show();
            } else {
                new LoginDialog(reference.get(), callback).show();
            }
            // The announcement shows at most once per process and only when the server sent
            // announce = 1.
            if (announce == 1 && isFirstAnnounce) {
                isFirstAnnounce = false;
                new AnnouncementDialog(reference.get()).show();
            }
        }
    }

    /**
     * Requires a logged-in user, because userBean.uid is read. The server response is ignored.
     */
    public void submitExtraData(UserExtraData userExtraData) {
        Map map = new HashMap();
        map.put("uid", userBean.uid);
        map.put("server_id", userExtraData.serverId);
        map.put("server_name", userExtraData.serverName);
        map.put("role_id", userExtraData.roleId);
        map.put("role_name", userExtraData.roleName);
        map.put("role_level", userExtraData.roleLevel);
        map.put("update_time", userExtraData.updateTime);
        map.put("game_id", gameParams.gameId);
        map.put("time", CommonUtils.getCurrentTime());
        map.put("package_name", gameParams.channelName);
        // The sign is MD5 of the key followed by the sorted fields put so far. Any field added
        // after this line would be sent without being covered by the sign.
        map.put("sign", EncryptUtils.encryptMD5ToString(gameParams.key + Arrays.sort(map)));
        OkHttpUtils.getInstance().post(Api.ENTER_DATA, map, new NetCallback() {
            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onFail(int errorCode, String message) {

            }

            @Override
            public void onSuccess(ResponseBean bean) {

            }
        });
    }

    /**
     * needAuth comes from the anti-addiction check after login. When it is 1, the server must
     * confirm real-name binding before payment opens; otherwise the bind dialog is shown. On an
     * error or a failure, nothing opens.
     */
    public void pay(Activity activity, final PayParams bean) {
        reference = new WeakReference<>(activity);
        if (needAuth == 1) {
            Map<String, String> params = new HashMap<>();
            params.put("uid", getInstance().userBean.uid);
            params.put("token", getInstance().userBean.sdkToken);
            OkHttpUtils.getInstance().post(Api.VERIFY_BIND_ID, params, new NetCallback() {
                @Override
                public void onError(Exception e) {

                }

                @Override
                public void onFail(int errorCode, String message) {

                }

                @Override
                public void onSuccess(ResponseBean data) {
                    int realAuth = data.jsonObj.optInt("real_auth");
                    if (realAuth == 1) {
                        userBean.auth = true;
                        pay(bean);
                    } else {
                        new BindIdDialog(reference.get()).show();
                    }
                }
            });
        } else {
            pay(bean);
        }
    }

    /**
     * Opens the payment screen from the latest Activity. userBean and gameParams must already be
     * set.
     */
    public void pay(PayParams bean) {
        Intent intent = new Intent();
        intent.setClass(reference.get(), PayActivity.class);
        intent.putExtra("uid", userBean.uid);
        intent.putExtra("game_id", gameParams.gameId);
        intent.putExtra("package_name", gameParams.channelName);
        intent.putExtra("package_version", gameParams.packageVersion);
        intent.putExtra("server_id", bean.serverId);
        intent.putExtra("role_id", bean.roleId);
        intent.putExtra("role_name", bean.roleName);
        intent.putExtra("role_level", bean.roleLevel);
        intent.putExtra("cp_order_num", bean.cpOrderNum);
        intent.putExtra("total_fee", bean.totalFee);
        intent.putExtra("ext", bean.ext);
        reference.get().startActivity(intent);
    }


    /**
     * The float menu, the timer and the callback are only touched on success; an error or a
     * failure leaves the session as it was.
     */
    public void logout(final LogoutCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", userBean.uid);
        params.put("token", userBean.sdkToken);
        OkHttpUtils.getInstance().post(Api.LOGOUT, params, new ProgressDialog(reference.get()), new NetCallback() {
            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onFail(int errorCode, String message) {

            }

            @Override
            public void onSuccess(ResponseBean data) {
                FloatMenuManager.getInstance().hideFloatMenu();
                TimerUtils.getInstance().stop();
                if (callback != null) {
                    callback.onLogout();
                }
            }
        });
    }

    public void exit(Activity activity, boolean useSDKExitDialog, ExitCallBack exitCallBack) {
        reference = new WeakReference<>(activity);
        if (useSDKExitDialog) {
            new ExitDialog(reference.get()).show();
        } else {
            if (exitCallBack != null) {
                exitCallBack.onExit();
            }
        }
    }

    public void sdkExit(Activity activity, SdkExitCallBack callBack) {
        reference = new WeakReference<>(activity);
        SdkExitDialog dialog = new SdkExitDialog(reference.get());
        dialog.setSDKExitCallBack(callBack);
        dialog.show();
    }


    /**
     * Fills the server-side settings. If the request fails they keep their defaults (null or 0),
     * which disables the update check and the announcement.
     */
    private void initSdk() {
        Map map = new HashMap();
        map.put("device_type", gameParams.deviceType);
        map.put("device_id", gameParams.deviceImei);
        map.put("device_name", gameParams.deviceName);
        map.put("device_version", gameParams.deviceVersion);
        map.put("uuid", gameParams.uuid);
        map.put("channel_id", gameParams.channelId);
        map.put("package_name", gameParams.channelName);
        map.put("package_version", gameParams.packageVersion);
        map.put("sdk_version", gameParams.sdkVersion);
        map.put("game_id", gameParams.gameId);
        map.put("time", CommonUtils.getCurrentTime());
        map.put("wifi_name", NetworkUtils.getWifiName());
        map.put("inner_ip", NetworkUtils.getIpAddressByWifi());
        map.put("extra", CommonUtils.getExtraData());
        map.put("oaid", gameParams.oaid);
        map.put("device_brand", DeviceUtils.getManufacturer());
        map.put("sign", EncryptUtils.encryptMD5ToString(gameParams.key + Arrays.sort(map)));
        OkHttpUtils.getInstance().post(Api.INIT_SDK, map, new NetCallback() {
            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onFail(int errorCode, String message) {

            }

            @Override
            public void onSuccess(ResponseBean data) {
                kfQq = data.jsonObj.optString("kf_qq");
                imageCode = data.jsonObj.optString("image_code");
                edition = data.jsonObj.optString("edition");
                dt = data.jsonObj.optInt("dt");
                announce = data.jsonObj.optInt("announce");
                idNo = data.jsonObj.optString("id_no");
                upurl = data.jsonObj.optString("upurl");
                upvs = data.jsonObj.optString("upvs");
                fcmNewsUrl = data.jsonObj.optString("fcmnewsurl");
                adCallback = data.jsonObj.optJSONArray("ad_callback");
            }
        });
    }

    /**
     * Runs once per install: the flag is only stored on success, so a failed attempt is retried on
     * the next initialisation.
     */
    private void activate() {
        boolean activate = SPUtils.getInstance().getBoolean("activate", false);
        LogUtils.e("activate===" + activate);
        if (!activate) {
            Map map = new HashMap();
            map.put("device_type", gameParams.deviceType);
            map.put("device_id", gameParams.deviceImei);
            map.put("device_name", gameParams.deviceName);
            map.put("device_version", gameParams.deviceVersion);
            map.put("uuid", gameParams.uuid);
            map.put("channel_id", gameParams.channelId);
            map.put("package_name", gameParams.channelName);
            map.put("package_version", gameParams.packageVersion);
            map.put("sdk_version", gameParams.sdkVersion);
            map.put("game_id", gameParams.gameId);
            map.put("time", CommonUtils.getCurrentTime());
            map.put("wifi_name", NetworkUtils.getWifiName());
            map.put("inner_ip", NetworkUtils.getIpAddressByWifi());
            map.put("extra", CommonUtils.getExtraData());
            map.put("oaid", gameParams.oaid);
            map.put("device_brand", DeviceUtils.getManufacturer());
            map.put("sign", EncryptUtils.encryptMD5ToString(gameParams.key + Arrays.sort(map)));
            OkHttpUtils.getInstance().post(Api.DATA_ACTIVE, map, new NetCallback() {
                @Override
                public void onError(Exception e) {

                }

                @Override
                public void onFail(int errorCode, String message) {

                }

                @Override
                public void onSuccess(ResponseBean data) {
                    SPUtils.getInstance().put("activate", true);
                }
            });
        }
    }


    /**
     * Reads the channel from an entry name such as "META-INF/channel_abc_def___123". That example
     * gives channelName "abc_def" (text before the first "_" removed) and channelId "123". Only
     * the first entry starting with "META-INF/channel" is used. Without a "___" separator, nothing
     * is changed.
     */
    private void getChannel() {
        String apkPath = reference.get().getApplicationInfo().sourceDir;
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(apkPath);
            Enumeration<?> entries = zipfile.entries();
            String fileName = null;
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String name = entry.getName();
                if (name.startsWith("META-INF/channel")) {
                    fileName = name;
                    break;
                }
            }
            if (!TextUtils.isEmpty(fileName)) {
                String[] split = fileName.split("___");
                if (split.length >= 2) {
                    String channelName = split[0].split("/")[1];
                    gameParams.channelName = channelName.substring(channelName.split("_")[0].length() + 1);
                    gameParams.channelId = split[1];
                }
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * userBean must be built before checkAntiAddiction, which reads its uid. auth always starts
     * false and only becomes true after the pay-time binding check.
     */
    public void onLoginResult(ResponseBean data) {
        userBean = new UserBean();
        userBean.code = data.jsonObj.optString("code");
        userBean.uid = data.jsonObj.optString("uid");
        userBean.sdkToken = data.jsonObj.optString("sdk_token");
        userBean.auth = false;
        FloatMenuManager.getInstance().showFloatMenu(reference.get());
        TimerUtils.getInstance().start();
        checkAntiAddiction(data);
        updateAplst(data);
    }


    public void setOnLogoutCallback(LogoutCallback callback) {
        onLogoutCallback = callback;
    }

    public void onConfigurationChanged(Configuration newConfig) {

    }

    /**
     * Initialisation continues whether or not the permissions were granted.
     */
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 100) {
            gameParams.uuid = DeviceUtils.getUUID();
            gameParams.deviceImei = DeviceUtils.getIMEI();
            getOAID();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onNewIntent(Intent intent) {

    }

    public void onStart() {

    }

    public void onResume() {
        TTManager.getInstance().onResume();
    }

    public void onRestart() {

    }

    public void onPause() {
        TTManager.getInstance().onPause();
    }

    public void onStop() {

    }

    public void onDestroy() {

    }

    /**
     * Drives polling of the payment state. count belongs to the handler, so each
     * checkPayState(String, String) call gets its own limit. The 20th delayed message stops the
     * loop, so there are at most 20 requests, spaced 1 s plus network time.
     */
    class MyHandler extends Handler {
        private int count;

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            String cpOrderNum = (String) msg.obj;
            int totalFee = msg.arg1;
            if (msg.what == 0) {
                count++;
                if (count < 20) {
                    checkPayState(this, cpOrderNum, totalFee);
                } else {
                    count = 0;
                    removeMessages(0);
                }
            }
        }
    }

    public void checkPayState(final String cpOrderNum, String totalFee) {
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the main thread.
        final MyHandler myHandler = new MyHandler();
        final Message message = Message.obtain();
        message.what = 0;
        try {
            // Integer division truncates: "2599" gives 25. A non-numeric totalFee gives 0 instead
            // of throwing.
            message.arg1 = Integer.parseInt(totalFee) / 100;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            message.arg1 = 0;
        }
        message.obj = cpOrderNum;
        OkHttpUtils.getInstance().get(Api.CHECK_PAY_STATE.concat(cpOrderNum), null, null, new NetCallback() {
            @Override
            public void onSuccess(ResponseBean data) {
                boolean isPay = data.jsonObj.optBoolean("is_pay");
                int money = data.jsonObj.optInt("money");
                if (!isPay) {
                    // Not paid yet: schedule the next poll. Errors and failures reschedule the
                    // same way.
                    myHandler.sendMessageDelayed(message, 1000);
                } else {
                    // A paid order reporting money 0 is not passed on.
                    if (money != 0) {
                        TTManager.getInstance().reportAppPay(money);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                myHandler.sendMessageDelayed(message, 1000);
            }

            @Override
            public void onFail(int errorCode, String msg) {
                myHandler.sendMessageDelayed(message, 1000);
            }
        });
    }

    /**
     * Follow-up poll that reuses the caller's handler, so its count keeps accumulating.
     */
    public void checkPayState(final MyHandler myHandler, String cpOrderNum, int totalFee) {
        final Message message = Message.obtain();
        message.what = 0;
        message.arg1 = totalFee;
        message.obj = cpOrderNum;
        OkHttpUtils.getInstance().get(Api.CHECK_PAY_STATE.concat(cpOrderNum), null, null, new NetCallback() {
            @Override
            public void onSuccess(ResponseBean data) {
                boolean isPay = data.jsonObj.optBoolean("is_pay");
                int money = data.jsonObj.optInt("money");
                if (!isPay) {
                    myHandler.sendMessageDelayed(message, 1000);
                } else {
                    if (money != 0) {
                        TTManager.getInstance().reportAppPay(money);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                myHandler.sendMessageDelayed(message, 1000);
            }

            @Override
            public void onFail(int errorCode, String msg) {
                myHandler.sendMessageDelayed(message, 1000);
            }
        });
    }

    /**
     * Several getOAID paths can reach this method; the flag makes the setup run only once. It has
     * to run after the identifiers are set, because initSdk and activate send them.
     */
    private void initAll() {
        if (isFirstInit) {
            return;
        }
        isFirstInit = true;
        initSdk();
        activate();
        TTManager.getInstance().init(reference.get());
    }

    /**
     * Initialisation waits for OnSupport so the OAID can be included when available. If no OAID
     * arrives, the request goes out with whatever oaid holds.
     */
    private void getOAID() {
        try {
            int result = MdidSdkHelper.InitSdk(reference.get(), true, new IIdentifierListener() {

                @Override
                public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
                    if (idSupplier != null && isSupport) {
                        String oaid = idSupplier.getOAID();
                        if (!TextUtils.isEmpty(oaid)) {
                            gameParams.oaid = oaid;
                            LogUtils.e("oaid===" + oaid);
                        }
                    }
                    initAll();
                }
            });
            // 这些返回码下不会回调OnSupport，直接继续初始化
            if (result == 1008612
                    || result == 1008613
                    || result == 1008611
                    || result == 1008615) {
                initAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
            initAll();
        }
    }


    /**
     * The task only runs for newly registered accounts.
     */
    private void updateAplst(ResponseBean data) {
        try {
            if (data.isRegister) {
                new MyTask().execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkAntiAddiction(final ResponseBean data) {
        Map map = new HashMap();
        map.put("uid", userBean.uid);
        map.put("game_id", gameParams.gameId);
        map.put("channel_id", gameParams.channelId);
        map.put("package_name", gameParams.channelName);
        map.put("package_version", gameParams.packageVersion);
        map.put("device_id", gameParams.deviceImei);
        map.put("uuid", gameParams.uuid);
        map.put("sdk_version", gameParams.sdkVersion);
        map.put("extra", CommonUtils.getExtraData());
        map.put("oaid", gameParams.oaid);
        map.put("sign", EncryptUtils.encryptMD5ToString(gameParams.key + Arrays.sort(map)));
        OkHttpUtils.getInstance().post(Api.FCMIFOPEN, map, new NetCallback() {
            @Override
            public void onError(Exception e) {
            }

            @Override
            public void onFail(int errorCode, String message) {
            }

            @Override
            public void onSuccess(ResponseBean bean) {
                needAuth = bean.jsonObj.optInt("need_auth");
                // opt and msg come from the login response passed in, not from this anti-addiction
                // response.
                int opt = data.jsonObj.optInt("opt");
                String msg = data.msg;
                CommonUtils.disposeOpt(opt, msg);
            }
        });
    }
}
