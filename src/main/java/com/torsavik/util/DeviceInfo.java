/*
 * Provides static helpers that read device, app, storage and network details from Android APIs
 * through a context stored by init. init also triggers the native deviceInit. Getters that use the
 * context throw NullPointerException if called before init. Most getters catch failures and return
 * an empty string, 0 or -1; fileMD5 lets exceptions propagate. Phone, Wi-Fi, storage and network
 * queries first check that this app holds the matching permission.
 */
package com.torsavik.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.Locale;

public class DeviceInfo {

    /**
     * Context shared by every context-based getter; it stays null until init runs.
     */
    private static Context mParamContext = null;

    /**
     * Checks only whether the app's own package already holds the permission; it never prompts the
     * user.
     */
    private static boolean checkPermission(String permission) {
        PackageManager pm = mParamContext.getPackageManager();
        boolean ret = (PackageManager.PERMISSION_GRANTED == pm.checkPermission(permission, mParamContext.getPackageName()));
        return ret;
    }

    public native static void deviceInit();

    public static String getBrand() {
        return android.os.Build.BRAND;
    }

    public static String getModel() {
        return android.os.Build.MODEL;
    }

    /**
     * Returns "" on any lookup failure; a missing versionName is returned as null.
     */
    public static String getVersionName() {
        PackageManager pm = mParamContext.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(mParamContext.getPackageName(), 0);
            return pi.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns "" if the package lookup fails or there is no meta-data. It also returns "" if the
     * key is absent or its value was not stored as a string; Bundle.getString returns null for a
     * manifest value parsed as a number.
     */
    public static String getAppID() {
        ApplicationInfo ai = null;
        try {
            PackageManager pm = mParamContext.getPackageManager();
            ai = pm.getApplicationInfo(mParamContext.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String appid = "";
        if (ai != null && ai.metaData != null) {

            String tmpstr = ai.metaData.getString("TT_APPID");
            if (tmpstr != null) {
                appid = tmpstr;
            }
        }

        return appid;
    }

    /**
     * Same lookup pattern as getAppID, reading a different meta-data key.
     */
    public static String getChannel() {
        ApplicationInfo ai = null;
        try {
            PackageManager pm = mParamContext.getPackageManager();
            ai = pm.getApplicationInfo(mParamContext.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String ch = "";
        if (ai != null && ai.metaData != null) {
            String tmpstr = ai.metaData.getString("TT_CHANNEL");

            if (tmpstr != null) {
                ch = tmpstr;
            }
        }

        return ch;
    }

    /**
     * Returns the SIM operator code when READ_PHONE_STATE is granted. It returns "" without the
     * permission, and also when the manager is null or the call throws, since both cases land in
     * the catch.
     */
    public static String getCarrier() {
        TelephonyManager tm = (TelephonyManager) mParamContext.getSystemService(Context.TELEPHONY_SERVICE);

        try {
            if (checkPermission(android.Manifest.permission.READ_PHONE_STATE)) {
                String simOperator = tm.getSimOperator();
                if (simOperator != null) {
                    return simOperator;
                }
            }
        } catch (Exception e) {
            Log.e("DeviceInfo", "permission err", e);
            return "";
        }

        return "";
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }


    public static String getAndroidVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    
    /**
     * Apps without density support get scaled metrics, so the raw noncompat pixel fields are read
     * by reflection. If either read gives -1, the scaled widthPixels and heightPixels are used.
     * The result looks like "1080*1920", or "" on failure.
     */
    @SuppressLint("DefaultLocale") 
    public static String getResolution() {
        try {
            int realWidth = -1;
            int realHeight = -1;
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) mParamContext.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(dm);
            if ((mParamContext.getApplicationInfo().flags & ApplicationInfo.FLAG_SUPPORTS_SCREEN_DENSITIES) == 0) {
                realWidth = getFieldInt(dm, "noncompatWidthPixels");
                realHeight = getFieldInt(dm, "noncompatHeightPixels");
            }
            if (realWidth == -1 || realHeight == -1) {
                realWidth = dm.widthPixels;
                realHeight = dm.heightPixels;
            }

            return new StringBuffer().append(realWidth).append("*").append(realHeight).toString();
        } catch (Exception e) {
            Log.e("DeviceInfo", "read resolution fail", e);
        }
        return "";
    }

    /**
     * Builds "host:port", "host" alone, ":port" alone, or "", depending on which JVM proxy
     * properties are set.
     */
    public static String getProxyHostAndPort() {
        String hostName = System.getProperty("http.proxyHost");
        String hostPort = System.getProperty("http.proxyPort");

        StringBuilder sb = new StringBuilder("");
        if (hostName != null) sb.append(hostName);
        if (hostPort != null) sb.append(":").append(hostPort);

        return sb.toString();
    }
    
    
  	public static String getFilesPath() {
        Context context = mParamContext;
        return context.getFilesDir().getAbsolutePath();
    }

    public static long getInstalTime() {
		return 0;
    }
    
    /**
     * Returns the external storage root only with WRITE_EXTERNAL_STORAGE and a mounted state,
     * read-only included; otherwise "".
     */
    public static String getSDCardPath() {
        String sdcard = new String("");
        boolean isStorage = false;
        if (checkPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            String status = Environment.getExternalStorageState();

            if (android.os.Environment.MEDIA_MOUNTED.equals(status)
                    || android.os.Environment.MEDIA_MOUNTED_READ_ONLY.equals(status)) {
                isStorage = true;
            }
        }

        if (isStorage) {
            File path = Environment.getExternalStorageDirectory();
            if (path != null) {
                sdcard = path.getAbsolutePath();
            }
            if (sdcard == null)
                sdcard = "";
        }

        return sdcard;
    } 

    /**
     * Returns -1 when the field is missing or unreadable, and getResolution uses that value to
     * fall back to the public metrics.
     */
    private static int getFieldInt(Object obj, String fieldName) {
        try {
            Field field = DisplayMetrics.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.getInt(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Tries a fallback chain: the telephony device id, then the Wi-Fi MAC, then
     * Settings.Secure.ANDROID_ID. Each step runs only if the one before gave null or an empty
     * string. A null TelephonyManager returns "" at once and skips both fallbacks.
     */
    public static String getDeviceID() {
        String myDeviceId = "";

        TelephonyManager tm = (TelephonyManager) mParamContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (null == tm) {
            Log.e("DeviceInfo", "TelephonyManager err");
            return "";
        }

        try {
            if (checkPermission(android.Manifest.permission.READ_PHONE_STATE)) {
                // On newer Android releases this can throw SecurityException even with the
                // permission; the catch turns that into an empty id, so the fallbacks run.
                myDeviceId = tm.getDeviceId();
            }
        } catch (Exception e) {
            Log.e("DeviceInfo", "permission err", e);
            myDeviceId = "";
        }

        if (TextUtils.isEmpty(myDeviceId)) {
            Log.d("DeviceInfo", "No IMEI");
            myDeviceId = getMac();
            if (TextUtils.isEmpty(myDeviceId)) {
                Log.d("DeviceInfo", "no mac, use Secure.ANDROID_ID");
                myDeviceId = Settings.Secure.getString(mParamContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                Log.d("DeviceInfo", "getDeviceId: Secure.ANDROID_ID: " + myDeviceId);
            }
        }

        return myDeviceId;
    }

    /**
     * Returns "" without ACCESS_WIFI_STATE or on any exception, and may return null from
     * getMacAddress; TextUtils.isEmpty in the caller treats both the same.
     */
    private static String getMac() {
        String mac = "";
        try {
            WifiManager wifi = (WifiManager) mParamContext.getSystemService(Context.WIFI_SERVICE);
            if (checkPermission(android.Manifest.permission.ACCESS_WIFI_STATE)) {
                WifiInfo winfo = wifi.getConnectionInfo();// 获取本机WiFi信息
                mac = winfo.getMacAddress();// 获得MAC地址
            } else {
                Log.e("DeviceInfo", "Could not get mac address.[no permission " + android.Manifest.permission.ACCESS_WIFI_STATE);
            }
        } catch (Exception e) {
            Log.e("DeviceInfo", "Could not get mac address." + e.toString());
        }
        return mac;
    }

    /**
     * Returns "wifi" for a Wi-Fi active network, otherwise the subtype name such as a cellular
     * technology label. It returns "" without ACCESS_NETWORK_STATE, with no active network, or on
     * any exception.
     */
    public static String getNetwork() {
        String ret = "";
        try {
            PackageManager pm = mParamContext.getPackageManager();
            boolean permission = (PackageManager.PERMISSION_GRANTED
                    == pm.checkPermission(android.Manifest.permission.ACCESS_NETWORK_STATE, mParamContext.getPackageName()));
            if (!permission) {
                return ret;
            }

            ConnectivityManager conMgr = (ConnectivityManager) mParamContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conMgr != null) {
                NetworkInfo info = conMgr.getActiveNetworkInfo();
                if (info != null) {
                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        ret = "wifi";
                    } else {
                        if (info.getSubtypeName() != null) {
                            ret = info.getSubtypeName();
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Returns 1 or 0 as a long. From API 21 it returns 1 as soon as any known network has a Wi-Fi,
     * cellular, VPN or Ethernet transport; it does not check that the network reaches the
     * internet. Earlier releases use NetworkInfo.isConnected. A null capabilities object throws
     * inside the try and yields 0.
     */
    public static long isNetworkConnected() {
        try {
            PackageManager pm = mParamContext.getPackageManager();
            boolean permission = (PackageManager.PERMISSION_GRANTED
                    == pm.checkPermission(android.Manifest.permission.ACCESS_NETWORK_STATE, mParamContext.getPackageName()));
            if (!permission) {
                return 0;
            }

            ConnectivityManager conMgr = (ConnectivityManager) mParamContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conMgr != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Network[] networks = conMgr.getAllNetworks();
                    for (Network net : networks) {
                        NetworkCapabilities netcaps = conMgr.getNetworkCapabilities(net);
                        if (netcaps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                                || netcaps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                || netcaps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                                || netcaps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                            return 1;
                        }
                    }
                } else {
                    NetworkInfo[] infos = conMgr.getAllNetworkInfo();
                    if (infos != null) {
                        for (int i = 0; i < infos.length; i++) {
                            if (infos[i] != null && infos[i].isConnected()) {
                                return 1;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Streams the file in 1 KB chunks into an MD5 digest and returns its 16 bytes; open or read
     * errors propagate to the caller.
     */
    private static byte[] createChecksum(String filename) throws Exception {
        InputStream fis =  new FileInputStream(filename);

        byte[] buffer = new byte[1024];
        MessageDigest complete = MessageDigest.getInstance("MD5");
        int numRead;

        do {
            numRead = fis.read(buffer);
            if (numRead > 0) {
                complete.update(buffer, 0, numRead);
            }
        } while (numRead != -1);

        fis.close();
        return complete.digest();
    }

    public static String fileMD5(String filename) throws Exception {
        byte[] b = createChecksum(filename);
        String result = "";

        for (int i = 0; i < b.length; i++) {
            // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1 to keep
            // zero padding. For example, byte 0x0a gives 266, then "10a", then "0a". The result is
            // 32 lowercase hex characters.
            result += Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
        }
        return result;
    }

    /**
     * The context is stored before deviceInit so that anything deviceInit reaches through these
     * getters finds it set.
     */
    public static void init(Context context) {
        mParamContext = context;
        deviceInit();
    }
    
}
