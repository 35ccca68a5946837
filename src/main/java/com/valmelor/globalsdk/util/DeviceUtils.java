/*
 * Supplies device identifiers (a device id, the Android ID, the WebView user agent and a MAC
 * address), plus brand and model from Build. Each identifier is looked up first in a static field,
 * then in the private device-info preferences, and is computed only when both are empty. A
 * computed value is written back to preferences and to the field, so it stays the same across
 * launches until preferences are cleared or resetDeviceId runs. The MAC lookup falls through four
 * sources and settles on the 02:00:00:00:00:00 placeholder when none gives a usable address.
 */
package com.valmelor.globalsdk.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.Keep;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.UUID;

@Keep
public final class DeviceUtils {

    /**
     * Process-wide caches filled on the first successful lookup; a null or empty value means the
     * next call reads preferences.
     */
    private static String sDeviceId;
    private static String sAndroidId;
    private static String sMac;
    private static String sUa;

    private static final String PREF_NAME = "device-info";
    private static final String KEY_DEVICE_ID = "DEVICE_ID";
    private static final String KEY_MAC = "MAC";
    private static final String KEY_ANDROID_ID = "ANDROID_ID";
    private static final String KEY_UA = "UA";

    /**
     * 通过 Context 对象 和 READ_PHONE 权限获取设备号 如果失败 则通过UUID方式生成
     */
    @Deprecated
    public static String getDeviceId(Context context) {
        if (!TextUtils.isEmpty(sDeviceId)) {
            return sDeviceId;
        }

        @SuppressLint("CommitPrefEdits")
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String deviceId = preferences.getString(KEY_DEVICE_ID, null);

        // An id is generated only when preferences hold none, so a UUID fallback stays stable
        // instead of changing on each launch; apply writes asynchronously.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getDeviceIdInternal(context);
            preferences.edit().putString(KEY_DEVICE_ID, deviceId).apply();
        }

        sDeviceId = deviceId;

        return deviceId;
    }

    /**
     * 重置删除保存的 设备号
     */
    @Deprecated
    public static void resetDeviceId(Context context) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .edit()
                .remove(KEY_DEVICE_ID)
                .apply();

        // Clearing the field as well matters: otherwise the fast path would keep returning the
        // removed id until the process restarts.
        sDeviceId = null;
    }

    /**
     * 内部获取 设备号
     */
    private static String getDeviceIdInternal(Context context) {
        // IMEI is tried only when READ_PHONE_STATE is granted. A null IMEI, whether from a missing
        // permission, an exception or no telephony service, falls back to a random UUID.
        if (PermissionsUtils.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
            String imei = getIMEI(context);
            if (imei != null) {
                return imei;
            }
        }

        //如果上面途中 有失败的方式 或者拿不到的 则直接通过UUID方式返回
        return generateUUID();
    }

    /**
     * 生成UUID
     */
    private static String generateUUID() {
        String uuid = UUID.randomUUID().toString();
        // Stripping the hyphens turns 36 characters into 32 hex digits; for example,
        // 123e4567-e89b-12d3-a456-426614174000 becomes 123e4567e89b12d3a456426614174000.
        return uuid.replace("-", "");
    }

    /**
     * 有权限的方式获取 IMEI
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    private static String getIMEI(Context context) {
        String imei = null;

        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                // API 26 and up call getImei(0) directly. API 21 to 25 reach it by reflection,
                // because the public method exists only from API 26. Older versions use
                // getDeviceId.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    imei = telephonyManager.getImei(0);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    imei = getSimImei(telephonyManager);
                } else {
                    imei = telephonyManager.getDeviceId();
                }
            }
        } catch (Exception e) {
            // Any exception, such as a SecurityException, leaves imei null, so the caller falls
            // back to a UUID.
            e.printStackTrace();
        }

        return imei;
    }

    /**
     * 获取Sim的IMEI号
     */
    private static String getSimImei(TelephonyManager tm) {
        String imei = null;

        try {
            Class<?> telephonyClass = Class.forName(tm.getClass().getName());
            // If the runtime class has no public getImei(int), the NoSuchMethodException is caught
            // and null is returned.
            Method method = telephonyClass.getMethod("getImei", new Class[]{int.class});
            imei = (String) method.invoke(tm, 0);

            if (imei == null) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }

    /**
     * 获取品牌
     */
    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * 获取机型
     */
    public static String getModel() {
        // A model ABC on release 10 gives ABC(10).
        return Build.MODEL + "(" + Build.VERSION.RELEASE + ")";
    }

    /**
     * 获取 AndroidID
     */
    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        if (!TextUtils.isEmpty(sAndroidId)) {
            return sAndroidId;
        }

        @SuppressLint("CommitPrefEdits")
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String targetAndroidId = preferences.getString(KEY_ANDROID_ID, null);

        if (TextUtils.isEmpty(targetAndroidId)) {
            targetAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            // An empty Android ID is stored as unknown, so later calls return unknown from
            // preferences instead of asking again.
            if (TextUtils.isEmpty(targetAndroidId)) {
                targetAndroidId = "unknown";
            }

            preferences.edit().putString(KEY_ANDROID_ID, targetAndroidId).apply();
        }

        sAndroidId = targetAndroidId;

        return targetAndroidId;
    }

    /**
     * Main thread only, because a WebView must be created there; synchronized so that concurrent
     * callers build one WebView at a time.
     */
    @MainThread
    @NonNull
    public static synchronized String getUA(@NonNull Context context) {
        if (!TextUtils.isEmpty(sUa)) {
            return sUa;
        }

        @SuppressLint("CommitPrefEdits")
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String ua = preferences.getString(KEY_UA, null);

        if (TextUtils.isEmpty(ua)) {
            // A throwaway WebView exists only to read the default user agent and is destroyed
            // right after.
            WebView webView = new WebView(context);
            ua = webView.getSettings().getUserAgentString();
            preferences.edit().putString(KEY_UA, ua).apply();
            webView.destroy();
        }

        sUa = ua;

        return ua;
    }

    /**
     * 获取Mac地址
     * 依次尝试 WifiInfo、网络接口、IP地址、文件 获取，结果会被缓存
     */
    public static String getMacAddress(Context context) {
        if (!TextUtils.isEmpty(sMac)) {
            return sMac;
        }

        @SuppressLint("CommitPrefEdits")
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String targetMac = preferences.getString(KEY_MAC, null);

        if (TextUtils.isEmpty(targetMac)) {
            // Casting null to String[] makes excepts itself null, not an array holding null, which
            // selects the no-excepts rule in isAddressNotInExcepts.
            targetMac = getMacAddress(context, (String[]) null);
            // When every source fails, the placeholder is stored too, so later calls return it
            // from preferences without retrying.
            preferences.edit().putString(KEY_MAC, targetMac).apply();
        }

        sMac = targetMac;

        return targetMac;
    }

    /**
     * Sources are tried in a fixed order, and the first accepted address wins.
     */
    private static String getMacAddress(Context context, String... excepts) {
        String macAddress;

        macAddress = getMacAddressByWifiInfo(context);
        if (isAddressNotInExcepts(macAddress, excepts)) return macAddress;

        macAddress = getMacAddressByNetworkInterface();
        if (isAddressNotInExcepts(macAddress, excepts)) return macAddress;

        macAddress = getMacAddressByInetAddress();
        if (isAddressNotInExcepts(macAddress, excepts)) return macAddress;

        macAddress = getMacAddressByFile();
        if (isAddressNotInExcepts(macAddress, excepts)) return macAddress;

        return "02:00:00:00:00:00";
    }

    private static boolean isAddressNotInExcepts(final String address, final String... excepts) {
        // With no excepts, only null and the placeholder are rejected.
        if (excepts == null || excepts.length == 0) {
            return address != null && !"02:00:00:00:00:00".equals(address);
        }

        // When excepts are given, only exact matches are rejected, so the placeholder itself would
        // pass.
        for (String filter : excepts) {
            if (address.equals(filter)) {
                return false;
            }
        }

        return true;
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    private static String getMacAddressByWifiInfo(Context context) {
        try {
            Context appContext = context.getApplicationContext();
            final WifiManager wifi = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
            if (wifi != null) {
                final WifiInfo info = wifi.getConnectionInfo();
                if (info != null) {
                    // Recent Android versions return the placeholder here; the caller rejects it
                    // and moves on to the next source.
                    return info.getMacAddress();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "02:00:00:00:00:00";
    }

    private static String getMacAddressByNetworkInterface() {
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            while (nis.hasMoreElements()) {
                NetworkInterface ni = nis.nextElement();
                // Only the interface named wlan0, compared case-insensitively, is read.
                if (ni == null || !ni.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = ni.getHardwareAddress();
                if (macBytes != null && macBytes.length > 0) {
                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        // %02x prints a byte as unsigned, so (byte)0xAB gives ab. Bytes 00 1a
                        // produce 00:1a:, and the substring drops the trailing colon to give
                        // 00:1a.
                        res1.append(String.format("%02x:", b));
                    }

                    return res1.substring(0, res1.length() - 1);
                }
            }

            return "02:00:00:00:00:00";
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "02:00:00:00:00:00";
    }

    private static String getMacAddressByInetAddress() {
        try {
            InetAddress inetAddress = getInetAddress();
            if (inetAddress == null) {
                return "02:00:00:00:00:00";
            }

            // Looks up the interface that owns the first up, non-loopback IPv4 address, so this
            // can read an interface other than the wlan0 that the previous search checked.
            NetworkInterface ni = NetworkInterface.getByInetAddress(inetAddress);
            if (ni == null) {
                return "02:00:00:00:00:00";
            }

            byte[] macBytes = ni.getHardwareAddress();
            if (macBytes == null) {
                return "02:00:00:00:00:00";
            }

            if (macBytes.length <= 0) {
                return "02:00:00:00:00:00";
            }

            StringBuilder res1 = new StringBuilder();
            for (byte b : macBytes) {
                res1.append(String.format("%02x:", b));
            }

            return res1.substring(0, res1.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "02:00:00:00:00:00";
    }

    private static InetAddress getInetAddress() {
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            while (nis.hasMoreElements()) {
                NetworkInterface ni = nis.nextElement();
                if (!ni.isUp()) {
                    continue;
                }

                Enumeration<InetAddress> inetAddresses = ni.getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    InetAddress inetAddress = inetAddresses.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        if (inetAddress.getHostAddress().indexOf(':') < 0) {
                            return inetAddress;
                        }
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }

        // Returns null when no up interface has a non-loopback IPv4 address, or when enumeration
        // throws.
        return null;
    }


    private static String getMacAddressByFile() {
        // The text getprop wifi.interface goes to c.a. Only when the result's a is 0 and its b is
        // non-null is b spliced into a /sys/class/net path for a second call. That call's b, when
        // non-empty, is returned as is.
        c.a result = c.a("getprop wifi.interface", false);
        if (result.a == 0) {
            String name = result.b;
            if (name != null) {
                result = c.a("cat /sys/class/net/" + name + "/address", false);
                if (result.a == 0) {
                    if (result.b != null && result.b.length() > 0) {
                        return result.b;
                    }
                }
            }
        }
        return "02:00:00:00:00:00";
    }
}
