/*
 * Shared helpers for the SDK's login, network and device code. They check account input and show a
 * toast for the first rule that fails, and they turn a server reply into a ResponseBean with a
 * state value of 1 marking success. Other helpers read manifest meta-data, keep saved accounts as
 * a Base64 JSON array in SPUtils, and build a pipe-separated device summary. disposeOpt turns a
 * server operation code into a logout, an ID-binding dialog or a notice. Most helpers get their
 * Context from the SDK singleton's reference, so that reference must be set before they are
 * called.
 */
package com.mg.gamesdk.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.os.Build;
import android.text.TextUtils;

import com.mg.gamesdk.MGGameSDK;
import com.mg.gamesdk.bean.ResponseBean;
import com.mg.gamesdk.ui.dialog.BindIdDialog;
import com.mg.gamesdk.ui.dialog.NotifyDialog;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {

    /**
     * 检查格式
     *
     * @return
     */
    public static boolean checkFormat(String userName, String password) {

        if (TextUtils.isEmpty(userName)) {
            ToastUtils.show("用户名不能为空");
            return false;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show("密码不能为空");
            return false;
        }

        if (!isUserNameCorrect(userName)) {
            ToastUtils.show("用户名6-20位字母、数字、下划线");
            return false;
        }
        if (!isPasswordCorrect(password)) {
            ToastUtils.show("密码6-20位字母、数字、下划线");
            return false;
        }
        return true;
    }


    /**
     * 用户名是否合法（数字字母下划线6-20位）
     *
     * @param userName
     * @return
     */
    public static boolean isUserNameCorrect(String userName) {
        // The pattern is anchored at both ends, so find() acts as a full match: "abc_12" passes,
        // while "abc12" (5 chars) and "abc-123" fail.
        Pattern p = Pattern.compile("^[0-9a-zA-Z_]{6,20}$");
        Matcher m = p.matcher(userName);
        return m.find();
    }

    /**
     * 密码是否合法（数字字母下划线6-20位）
     *
     * @param pwd
     * @return
     */
    public static boolean isPasswordCorrect(String pwd) {
        Pattern p = Pattern.compile("^[0-9a-zA-Z_]{6,20}$");
        Matcher m = p.matcher(pwd);
        return m.find();
    }

    /**
     * 获取当前系统时间
     *
     * @return
     */
    public static String getCurrentTime() {
        // Drops the last three digits of the millisecond clock to give whole seconds, for example
        // 1234567890123 becomes "1234567890". This assumes a 13-digit millisecond value.
        String millis = System.currentTimeMillis() + "";
        return millis.substring(0, 10);
    }

    /**
     * 解析网络请求结果
     *
     * @param res data对应的json字符串
     * @return
     */
    public static ResponseBean parseResponseResult(String res) {
        // On a parse failure isSuc keeps the new bean's initial value and msg is replaced with a
        // generic error. A reply with state other than 1 keeps the server's msg but sets no data.
        LogUtils.e("res===" + res);
        ResponseBean responseBean = new ResponseBean();
        try {
            JSONObject json = new JSONObject(res);
            responseBean.msg = json.optString("msg");
            if (json.optInt("state") == 1) {//成功
                responseBean.isSuc = true;
                // data is the "data" object as a JSON string, or "" when it is absent or not an
                // object; jsonObj is then null.
                responseBean.data = json.optJSONObject("data") == null ?
                        "" : json.optJSONObject("data").toString();

                responseBean.jsonObj = json.optJSONObject("data");
            }
        } catch (Exception e) {
            e.printStackTrace();
            responseBean.msg = "数据解析出错...";
            LogUtils.e("error：" + e.getMessage());
        }
        return responseBean;
    }

    /**
     * 读取AndroidManifest.xml文件配置的meta-data值
     *
     * @param key meta-data对应的key
     * @return
     */
    public static String getMetaData(String key) {
        // Uses the Context held by the SDK singleton. The overload below takes an explicit Context
        // instead.
        try {
            ApplicationInfo appInfo = MGGameSDK.getInstance().reference.get().getPackageManager()
                    .getApplicationInfo(MGGameSDK.getInstance().reference.get().getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo == null || null == appInfo.metaData || !appInfo.metaData.containsKey(key)) {
                LogUtils.e("The meta-data key is not exists." + key);
                return "";
            }

            // Concatenating with "" turns non-string meta-data, such as a number, into its string
            // form. A missing key or any failure gives "".
            return appInfo.metaData.get(key) + "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo == null || null == appInfo.metaData || !appInfo.metaData.containsKey(key)) {
                LogUtils.e("The meta-data key is not exists." + key);
                return "";
            }
            return appInfo.metaData.get(key) + "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 保存已登陆的账号
     *
     * @param userName
     * @param password
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void saveAccountInfo(String userName, String password) {
        // Accounts are kept under "accountInfo" as a Base64-encoded JSON array of {username,
        // password} objects.
        String accountInfo = SPUtils.getInstance().getString("accountInfo");

        if (TextUtils.isEmpty(accountInfo)) {
            JSONArray json = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("username", userName);
                jsonObject.put("password", password);

                json.put(jsonObject);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            SPUtils.getInstance().put("accountInfo", EncodeUtils.base64Encode2String(json.toString().getBytes()));
        } else {
            try {
                JSONArray jsonArr = new JSONArray(new String(EncodeUtils.base64Decode(accountInfo)));
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject json = (JSONObject) jsonArr.get(i);

                    // When the user name is already stored, its password is replaced and the entry
                    // is moved to the end of the array. The saved order therefore runs from least
                    // to most recently saved. Only the first match is updated.
                    if (TextUtils.equals(userName, json.optString("username"))) {
                        json.put("password", password);

                        // JSONArray.remove exists only from API 19, which the KITKAT TargetApi
                        // annotation reflects.
                        jsonArr.remove(i);
                        jsonArr.put(json);
                        SPUtils.getInstance().put("accountInfo", EncodeUtils.base64Encode2String(jsonArr.toString().getBytes()));
                        return;
                    }
                }

                //缓存中没有
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("username", userName);
                jsonObject.put("password", password);
                jsonArr.put(jsonObject);

                SPUtils.getInstance().put("accountInfo", EncodeUtils.base64Encode2String(jsonArr.toString().getBytes()));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static String getExtraData() {
        // Builds one pipe-separated line: emulator flag (Y/N), device name, Wi-Fi SSID, BSSID, IP,
        // operator, "4G" or empty, OS version, then wx, al and cg each followed by 0 or 1. An
        // example is "N|dev|ssid|mac|ip|isp|4G|ver|wx1|al0|cg1".
        StringBuilder sb = new StringBuilder();
        try {
            String deviceName = MGGameSDK.getInstance().gameParams.deviceName;
            String ssid = NetworkUtils.getWifiName();
            String bssid = NetworkUtils.getWifiMac();
            String ip = NetworkUtils.getIPAddress(true);
            String isp = NetworkUtils.getNetworkOperatorName();
            String fg = NetworkUtils.is4G() ? "4G" : "";
            String osver = MGGameSDK.getInstance().gameParams.deviceVersion;
            int wx = getAppInfo("com.tencent.mm");
            int alipay = getAppInfo("com.eg.android.AlipayGphone");
            int isPlugged = isPlugged() ? 1 : 0;

            // Every value is gathered before anything is appended. If gathering throws, the
            // builder stays empty and "" is returned.
            sb.append(DeviceUtils.isEmulator() ? "Y" : "N")
                    .append("|").append(deviceName)
                    .append("|").append(ssid)
                    .append("|").append(bssid)
                    .append("|").append(ip)
                    .append("|").append(isp)
                    .append("|").append(fg)
                    .append("|").append(osver)
                    .append("|").append("wx").append(wx)
                    .append("|").append("al").append(alipay)
                    .append("|").append("cg").append(isPlugged);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * 根据操作码执行对应的操作
     */
    public static void disposeOpt(int opt, String msg) {
        // 1 logs out after a toast. Codes 2 to 4 act only when needAuth is 1. Any other code does
        // nothing.
        switch (opt) {
            case 1://退出
                ToastUtils.show(msg);
                MGGameSDK.getInstance().logout(MGGameSDK.getInstance().onLogoutCallback);
                break;
            case 2:
                if (MGGameSDK.getInstance().needAuth == 1)
                    new BindIdDialog(MGGameSDK.getInstance().reference.get()).show();
                break;
            // Pauses the timer while the ID-binding dialog is open. On dismiss the user is logged
            // out if still not authenticated, otherwise the timer resumes.
            case 3:
                if (MGGameSDK.getInstance().needAuth == 1) {
                    TimerUtils.getInstance().stop();
                    ToastUtils.show(msg);
                    BindIdDialog bindIdDialog = new BindIdDialog(MGGameSDK.getInstance().reference.get());
                    bindIdDialog.show();
                    bindIdDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (!MGGameSDK.getInstance().userBean.auth) {
                                MGGameSDK.getInstance().logout(MGGameSDK.getInstance().onLogoutCallback);
                            } else {
                                TimerUtils.getInstance().start();
                            }
                        }
                    });
                }
                break;
            // Pauses the timer and shows msg in a notice dialog. Nothing here restarts the timer.
            case 4:
                if (MGGameSDK.getInstance().needAuth == 1) {
                    TimerUtils.getInstance().stop();
                    NotifyDialog notifyDialog = new NotifyDialog(MGGameSDK.getInstance().reference.get());
                    notifyDialog.show();
                    notifyDialog.setMsg(msg);
                }
                break;
        }
    }

    /**
     * 判断app是否安装
     *
     * @param pname
     * @return
     */
    public static int getAppInfo(String pname) {
        try {
            PackageManager pm = MGGameSDK.getInstance().reference.get().getPackageManager();
            if (pm == null) return 0;
            // getPackageInfo throws for a package that is not installed, and the catch turns that
            // into 0.
            PackageInfo packageInfo = pm.getPackageInfo(pname, 0);
            if (packageInfo == null) {
                return 0;
            } else {
                return 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns a JSON object mapping each installed package name to its display label, or "" on
     * failure.
     */
    public static String getAppsInfo() {
        try {
            JSONObject json = new JSONObject();
            PackageManager pm = MGGameSDK.getInstance().reference.get().getPackageManager();
            if (pm == null) return "";
            List<PackageInfo> packages = pm.getInstalledPackages(0);
            for (PackageInfo packageInfo : packages) {
                if (packageInfo == null) continue;
                String appName = packageInfo.applicationInfo.loadLabel(pm).toString();
                json.put(packageInfo.packageName, appName);
            }
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 判断设备是否正在充电
     *
     * @return
     */
    public static boolean isPlugged() {
        boolean isCharging = false;
        try {
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

            // With a null receiver, registerReceiver just returns the last sticky battery
            // broadcast without subscribing. A null result counts as not charging.
            Intent intent = MGGameSDK.getInstance().reference.get().registerReceiver(null, ifilter);
            int chargePlug = intent != null ? intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) : 0;
            boolean usbCharge = BatteryManager.BATTERY_PLUGGED_USB == chargePlug;
            boolean acCharge = BatteryManager.BATTERY_PLUGGED_AC == chargePlug;
            boolean wirelessCharge = false;
            // The wireless plug constant exists only from API 17.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                wirelessCharge = BatteryManager.BATTERY_PLUGGED_WIRELESS == chargePlug;
            }
            isCharging = acCharge || usbCharge || wirelessCharge;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isCharging;
    }

    /**
     * 跳转到游戏入口主界面
     */
    public static void jumpMain(Context context) {
        try {
            // The target Activity class name comes from the MG_JUMP_MAIN meta-data entry. An empty
            // or unknown name throws ClassNotFoundException, which is caught, and nothing happens.
            Class<?> mainClass = Class.forName(getMetaData(context, "MG_JUMP_MAIN"));
            context.startActivity(new Intent(context, mainClass));
            ((Activity) context).finish();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 屏幕适配
     * @param activity
     */
    public static void autoSize(Activity activity) {
        Resources resources = activity.getResources();
        // setToDefaults gives font scale 1 and leaves the other fields undefined. Applying it
        // drops settings such as a user's font size for these resources.
        Configuration config = new Configuration();
        config.setToDefaults();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
