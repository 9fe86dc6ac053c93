/*
 * Reads device facts for the SDK: OS version, model, manufacturer, telephony identifiers, Android
 * ID, a persistent UUID and an emulator guess. The telephony and emulator checks take their
 * Context from the SDK singleton's reference, which must be set first. The UUID is mirrored
 * between a file on external storage and SPUtils, so it survives clearing either store.
 */
package com.mg.gamesdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.mg.gamesdk.MGGameSDK;

import java.lang.reflect.Method;
import java.util.UUID;

@SuppressWarnings("ALL")
public class DeviceUtils {//手机信息工具类

    /**
     * 获取当前手机系统版本号
     *
     * @return 系统版本号
     */
    public static String getSysVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取系统机型
     *
     * @return
     */
    public static String getModel() {
        String model = Build.MODEL;
        if (model != null) {
            // Removes all whitespace, so "Pixel 7 Pro" becomes "Pixel7Pro". A null model gives "".
            model = model.trim().replaceAll("\\s*", "");
        } else {
            model = "";
        }
        return model;
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceId() {
        TelephonyManager tm = getTelephonyManager();
        try {
            String id = tm.getDeviceId();

            if (!TextUtils.isEmpty(id)) return id;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                id = tm.getImei();
                if (!TextUtils.isEmpty(id)) return id;

                id = tm.getMeid();
                if (!TextUtils.isEmpty(id)) return id;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @SuppressLint("HardwareIds")
    public static String getIMEI() {
        TelephonyManager tm = getTelephonyManager();
        String id = null;

        // API 26+ uses the public getImei. An exception there falls through to getDeviceId below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                id = tm.getImei();
                return id == null ? "" : id;
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Method method = tm.getClass().getDeclaredMethod("getImei");
                method.setAccessible(true);
                id = (String) method.invoke(tm);

                if (id != null) return id;
            } catch (Exception e) {
                Log.e("PhoneUtils", "getIMEI: ", e);
            }
        }

        try {
            id = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return id != null ? id : "";
    }

    /**
     * 获取手机UUID
     */
    public static String getUUID() {
        // Lookup order is the external file, then the SPUtils copy, then a new value. Each hit is
        // copied to the other store.
        String uuidName = "/.mggame/mg.txt";
        String DIR_ROOT = FileIOUtils.getExternalStoragePath();

        String uuid = FileIOUtils.readFile2String(DIR_ROOT + uuidName);
        if (!TextUtils.isEmpty(uuid)) {
            SPUtils.getInstance().put("spuuid", uuid);
            return uuid;
        }

        uuid = SPUtils.getInstance().getString("spuuid");
        if (!TextUtils.isEmpty(uuid)) {
            try {
                FileIOUtils.writeFileFromString(DIR_ROOT + uuidName, uuid);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return uuid;
        }

        uuid = "";
        try {
            // A fresh value is 32 lowercase hex characters: a random UUID with its hyphens
            // removed.
            uuid = UUID.randomUUID().toString().replace("-", "").toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            FileIOUtils.writeFileFromString(DIR_ROOT + uuidName, uuid);
            SPUtils.getInstance().put("spuuid", uuid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.e("uuid============" + uuid);
        return uuid;
    }

    /**
     * 判断app是否是模拟器运行
     *
     * @return true-是模拟器运行，false-不是模拟器
     */
    public static boolean isEmulator() {
        // The first check that matches returns true. Build properties are checked first, then an
        // operator name of "android", then whether anything can handle a dial intent, then whether
        // a light sensor exists.
        if (Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.toLowerCase().contains("vbox")
                || Build.FINGERPRINT.toLowerCase().contains("test-keys")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)) return true;

        String operatorName = "";
        TelephonyManager tm = (TelephonyManager) MGGameSDK.getInstance().reference.get().getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            String name = tm.getNetworkOperatorName();
            if (name != null) {
                operatorName = name;
            }
        }
        if (operatorName.toLowerCase().equals("android")) return true;

        Intent intent = new Intent();
        intent.setData(Uri.parse("tel:" + "123456"));
        intent.setAction(Intent.ACTION_DIAL);
        if (intent.resolveActivity(MGGameSDK.getInstance().reference.get().getApplicationContext().getPackageManager()) == null) return true;

        SensorManager sensor = (SensorManager) MGGameSDK.getInstance().reference.get().getApplicationContext()
                .getSystemService(Context.SENSOR_SERVICE);
        // With no sensor service the device is treated as real. With the service present, a
        // missing light sensor counts as an emulator.
        if (sensor == null) {
            return false;
        } else {
            Sensor s = sensor.getDefaultSensor(Sensor.TYPE_LIGHT);
            return s == null;
        }
    }

    /**
     * 获取AndroidID ,设备唯一码
     *
     * @return AndroidID，获取不到时返回空字符串
     */
    @SuppressLint("HardwareIds")
    public static String getAndroidID() {
        String androidID = Settings.Secure.getString(MGGameSDK.getInstance().reference.get().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // This specific value is mapped to "" as well as null, so callers get "" for both.
        if ("9774d56d682e549c".equals(androidID)) {
            return "";
        }
        if (androidID == null) {
            return "";
        }
        return androidID;
    }

    private static TelephonyManager getTelephonyManager() {
        return (TelephonyManager) MGGameSDK.getInstance().reference
                .get().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * 获取手机厂商
     *
     * @return
     */
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }
}
