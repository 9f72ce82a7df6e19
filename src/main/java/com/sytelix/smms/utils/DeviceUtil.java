/*
 * Device and app helpers reached mostly through SMMSApplication's context: restarting the app,
 * screen size class, locale, storage paths, device identifiers, the Wi-Fi MAC address, the
 * keyboard, GPS and stopping services. getDeviceUUID stores a derived id in shared preferences, so
 * after the first call it returns the stored value. openGPSSettings launches the location settings
 * screen with Constant.LOCATION_SOURCE_SETTINGS; ActivityResultHelper starts GpsService when that
 * screen returns cancelled.
 */
package com.sytelix.smms.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.sytelix.smms.BuildConfig;
import com.sytelix.smms.R;
import com.sytelix.smms.activity.SplashActivity;
import com.sytelix.smms.application.SMMSApplication;
import com.sytelix.smms.constant.Constant;
import com.sytelix.smms.service.GpsService;

import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.UUID;

public class DeviceUtil {

    /**
     * Launches the splash screen in a new task, then kills this process; FLAG_ACTIVITY_NEW_TASK
     * lets a non-activity context start it. The toast and startActivity calls are issued before
     * killProcess because nothing in this process runs after it.
     */
    public static void restartApp(Context context) {
        LogUtil.e("TSCrashHandler_____restartApp");
        ToastUtils.showShort(context.getString(R.string.restart_tip));
        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        Process.killProcess(Process.myPid());
    }

    /**
     * Unlike restartApp, the process stays alive: the splash screen is started, then popAll
     * finishes every activity held in CustActivityManager's stack.
     */
    public static void restartAppForUpdateApk(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        CustActivityManager.getActivityManager().popAll();
    }

    /**
     * Masks the size bits out of screenLayout; both SCREENLAYOUT_SIZE_LARGE and XLARGE count as a
     * pad.
     */
    public static boolean isPad(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Builds language and country joined by a hyphen, e.g. "en" and "US" give "en-US"; an empty
     * country gives "en-".
     */
    public static String getCurrentLanguage() {
        Resources resources = SMMSApplication.getContext().getResources();
        Configuration config = resources.getConfiguration();
        Locale locale = config.locale;
        String language = locale.getLanguage();
        String country = locale.getCountry();
        return language + "-" + country;
    }

    /**
     * return app files dir
     * 根据SD卡是否可用存储的位置有所不同
     *
     * @return
     */
    public static String getAPPFolder() {
        // Uses the external storage root when the card is mounted, otherwise the app's external
        // cache dir.
        if (isSDCardAvailable()) {
            return Environment.getExternalStorageDirectory().getPath();
        } else {
            return SMMSApplication.getContext().getExternalCacheDir().getPath();
        }
    }

    /**
     * check sd card if available
     *
     * @return
     */
    public static boolean isSDCardAvailable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * get app cache folder
     *
     * @return
     */
    public static String getAppCacheFolder() {
        return SMMSApplication.getContext().getCacheDir().getPath();
    }

    public static String getAppFileFolder() {
        return SMMSApplication.getContext().getFilesDir().getPath();
    }
    /**
     * 获取deviceID
     *
     * @return
     */
    public static String getDeviceID() {
        TelephonyManager tm = (TelephonyManager) SMMSApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // An empty id is turned into null, so creatDeviceUUID only has to test for null.
        String deviceId = tm.getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = null;
        }
        return deviceId;
    }

    /**
     * 获取设备UUID，不存在时创建
     *
     * @return
     */
    public static String getDeviceUUID() {
        // On the first call, a new UUID is generated and stored, then read back, so the returned
        // value is always the persisted one.
        String spUUID = (String) SharePreferenceUtil.get(SMMSApplication.getContext(), Constant.UUID, "");
        if (TextUtils.isEmpty(spUUID)) {
            SharePreferenceUtil.put(SMMSApplication.getContext(), Constant.UUID, creatDeviceUUID());
            spUUID = (String) SharePreferenceUtil.get(SMMSApplication.getContext(), Constant.UUID, "");
        }
        return spUUID;
    }

    private static String creatDeviceUUID() {
        UUID uuid = null;
        // nameUUIDFromBytes is deterministic, so the same ANDROID_ID always maps to the same UUID.
        // When ANDROID_ID equals Constant.ERROR_ANDROID_ID, the device id is used instead; without
        // one, a random UUID is used.
        final String androidId = Settings.Secure.getString(SMMSApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            if (!Constant.ERROR_ANDROID_ID.equals(androidId)) {
                uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
            } else {
                final String deviceId = getDeviceID();
                uuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : UUID.randomUUID();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return uuid.toString();
    }

    /**
     * WifiInfo reports this fixed placeholder when the real address is withheld; getMacAddress
     * then reads it from the network interfaces.
     */
    private static final String WORRY_MACADDRESS = "02:00:00:00:00:00";

    public static String getMacAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String result = wifiInfo.getMacAddress();
        if (result.equals(WORRY_MACADDRESS)) {
            try {
                result = macAddress();
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Walks every network interface and formats each non-empty hardware address as uppercase hex
     * pairs, e.g. bytes 0x0A,0x1B become "0A:1B". Only the wlan0 address is kept; without a wlan0
     * interface the result is null.
     */
    public static String macAddress() throws SocketException {
        String result = null;
        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        while (interfaces.hasMoreElements()) {
            NetworkInterface ni = interfaces.nextElement();
            byte[] by = ni.getHardwareAddress();
            if (by == null || by.length == 0) {
                continue;
            }
            StringBuilder builder = new StringBuilder();
            for (byte b : by) {
                builder.append(String.format("%02X:", b));
            }
            if (builder.length() > 0) {
                // Removes the trailing colon left by the "%02X:" loop.
                builder.deleteCharAt(builder.length() - 1);
            }
            String mac = builder.toString();
            if (ni.getName().equals("wlan0")) {
                result = mac;
            }
        }
        return result;
    }

    /**
     * 调起键盘
     */
    public static void callKeyBoard() {
        InputMethodManager inputMethodManager = (InputMethodManager) SMMSApplication.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput shows the keyboard if it is hidden and hides it if it is shown.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static String getAppVersion() {
        // Returns the numeric versionCode as text, not the versionName.
        return String.valueOf(BuildConfig.VERSION_CODE);
    }


    /**
     * With GPS on, the service starts right away. Otherwise the settings screen is opened with a
     * request code, and the result handler starts the service on return.
     */
    public static void openGPSSettings(Activity activity) {
        if (isGPSOpen(activity)) {
            activity.startService(new Intent(activity, GpsService.class));
        } else {
            Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            activity.startActivityForResult(locationIntent, Constant.LOCATION_SOURCE_SETTINGS);
        }
    }

    /**
     * GPS是否打开
     */
    public static boolean isGPSOpen(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // 判断GPS模块是否开启
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return true;
        }
        return false;
    }

    public static String getLoaclHtmlFolder() {
        return Constant.UN_ZIP_PATH_PATH;
    }

    public static String getLocalHtmlPath(String localHtmlPath) {
        return "file://" + localHtmlPath;
    }

    /**
     * 关闭后台服务
     */
    public static void closeService(Activity context, Class clzz) {
        // Both the Intent and stopService use the top activity from CustActivityManager, not the
        // context argument.
        Intent i = new Intent(CustActivityManager.getActivityManager().getTop(), clzz);
        CustActivityManager.getActivityManager().getTop().stopService(i);
    }



}
