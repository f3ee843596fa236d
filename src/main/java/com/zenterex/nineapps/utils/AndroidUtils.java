/*
 * Static helpers that read the app version, device identifiers and hardware and locale details,
 * and combine them into a user-agent string and a JSON upload-log envelope. The version name,
 * version code and uid are cached in static fields after the first successful lookup, so later
 * calls skip the PackageManager or preferences. The uid is generated once and kept under the "uid"
 * preference. getUserAgent and buildContentUploadLog call the other getters directly, so any null
 * they return shows up in the built string.
 */
package com.zenterex.nineapps.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.zenterex.nineapps.LogUtils;
import com.zenterex.nineapps.ZenterexApplication;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidUtils {

    private static final String DEFAULT_STRING = "0000";
    /**
     * 0 means not read yet; if the package lookup fails it stays 0 and every call tries again.
     */
    static int VersionCode = 0;
    /**
     * null means not read yet; a failed lookup leaves it null, so the next call retries.
     */
    static String VersionName = null;
    /**
     * In-memory copy of the "uid" preference, filled by getUid.
     */
    static String UID = null;
    public static String getVersionName(Context context) {
        if (VersionName != null) {
            return VersionName;
        }
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);

            VersionName = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return VersionName;
    }

    public static int getVersionCode(Context context) {
        if (VersionCode != 0) {
            return VersionCode;
        }
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);

            VersionCode = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return VersionCode;
    }

    public static String getImsiId(Context context) {
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Unlike getImeiId, exceptions from this telephony lookup are not caught here and reach
        // the caller.
        String imsi = telManager.getSubscriberId();

        return imsi;
    }

    public static String getImeiId(Context context) {
        String device_id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            device_id = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return device_id;
    }

    public static String getPackageName(Context context){
        return context.getPackageName();
    }
    /**
     * Joins seven fields with "/" behind a fixed prefix. For example, version code 12, version
     * name 1.2 and an empty channel give
     * ANDROID/NineStoreClient/12/1.2//model/release/sdk/resolution.
     */
    public static String getUserAgent() {
        String version = getVersionCode(ZenterexApplication.getContext())
                + "/"+getVersionName(ZenterexApplication.getContext()) + "/"
                + ChannelUtils.getChannel() + "/"
                + Build.MODEL + "/"
                + Build.VERSION.RELEASE + "/"
                + Build.VERSION.SDK_INT + "/"
                + DisplayUtil.getPhoneResolution(ZenterexApplication.getContext());
        return "ANDROID/NineStoreClient/" + version;
    }

    public static String buildContentUploadLog(Context context,String content){
        // The TreeMap sorts keys, so the header always lists imei, imsi, lang, mac, osver, scr,
        // sid, sitetype, ua, ver, vercode in that order.
        TreeMap<String, String> pu = new TreeMap<String, String>();
        pu.put("imei", getImeiId(context));
        pu.put("imsi", getImsiId(context));
        pu.put("sid", getUid(context));
        pu.put("mac", getMacAddress(context));
        pu.put("ver", AndroidUtils.getVersionName(context));
        pu.put("vercode", String.valueOf(AndroidUtils.getVersionCode(context)));
        pu.put("lang", Locale.getDefault().getLanguage());
        pu.put("ua", Build.MODEL);
        pu.put("osver", android.os.Build.VERSION.RELEASE);
        pu.put("scr", DisplayUtil.getPhoneResolution(context));
        pu.put("sitetype", "050");
        StringBuilder sb = new StringBuilder();
        // Pairs are written as key=value and separated by backticks; a null value such as a
        // missing IMEI appears as imei=null.
        for (Map.Entry<String, String> pv : pu.entrySet()) {
            if (sb.length() > 0) {
                sb.append("`");
            }
            sb.append(pv.getKey()).append("=").append(pv.getValue());
        }
        // The result holds "header" and "logs"; if building the JSON fails, an empty string is
        // returned.
        JSONObject obj=new JSONObject();
        String logStr = "";
        try {
            obj.put("header", sb.toString());
            obj.put("logs",content);
            logStr = obj.toString();
            LogUtils.i(logStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return logStr;
    }

    /**
     * Concatenates DEFAULT_STRING, a random UUID in its 36-character form and the current epoch
     * milliseconds, then stores the result under "uid". The static cache is not set here; getUid
     * assigns it.
     */
    public static String createUid(Context context) {
        String uuid = UUID.randomUUID().toString();
        long ts = System.currentTimeMillis();
        String uid = DEFAULT_STRING
                + uuid
                + ts;
        PreferencesUtils.putString(context, "uid", uid);
        return uid;
    }

    /**
     * Looks in memory first, then in the "uid" preference, and creates a new uid only when the
     * preference read gives null.
     */
    public static String getUid(Context context) {
        if (UID != null) {
            return UID;
        } else {
            UID = PreferencesUtils.getString(context, "uid");
            if (UID == null) {
                UID = createUid(context);
            }
            return UID;
        }
    }

    public static String getMacAddress(Context context) {
        String macAddress = null;
        try {
            WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
            macAddress = (null == wifiInfo ? null : wifiInfo.getMacAddress());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return macAddress;
    }

    /**
     * On Lollipop and later it takes the first entry of SUPPORTED_ABIS. Otherwise, or if that
     * access throws (for example on an empty array), it falls back to CPU_ABI.
     */
    public static String getCpuType(){
        String cpuType;
        try{
            if(Utils.hasLollipop()){
                cpuType=Build.SUPPORTED_ABIS[0];
                return cpuType;
            }
        }catch(Exception e){
            return Build.CPU_ABI;
        }

        return Build.CPU_ABI;
    }

    /**
     * The network country ISO wins; when it is null or empty, the default locale's country is used
     * instead.
     */
    public static String getCountryId(Context context){
        String contryId=getNetworkCountryIso(context);
        if(TextUtils.isEmpty(contryId)){
            contryId= Locale.getDefault().getCountry();
        }

        return contryId;
    }

    public static String getNetworkCountryIso(Context context){
        TelephonyManager mTelephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        return  mTelephonyManager.getNetworkCountryIso();
    }

    /**
     * On KitKat and later the system reports low RAM itself. Below Honeycomb the result is always
     * true, and from Honeycomb up to before KitKat it is always false.
     */
    public static boolean isLowMemoryDevice(Context context) {
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE) ;
        boolean isLowRamDevice = false;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            try {
                isLowRamDevice = activityManager.isLowRamDevice();
            } catch (NoSuchMethodError e) {
                // do nothing.
            }
        }else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
            isLowRamDevice = true;
        }

        return isLowRamDevice ;
    }

    public static String getTotalMemoryToString(Context context){
        return Formatter.formatFileSize(context, getTotalMemory(context));
    }

    /**
     * Takes the first line of /proc/meminfo, splits it on whitespace and multiplies the second
     * field by 1024. For example, "MemTotal: 2048000 kB" gives 2048000 × 1024 = 2097152000 bytes.
     * An IOException leaves the result at 0.
     */
    public static long getTotalMemory(Context context){
        String memInfoFile = "/proc/meminfo";// 系统内存信息文件
        String firstLine;
        long totalMemory = 0;
        BufferedReader reader = null;
        try {
            FileReader fileReader = new FileReader(memInfoFile);
            reader = new BufferedReader(
                    fileReader, 8192);
            firstLine = reader.readLine();// 读取meminfo第一行，系统总内存大小
            String[] fields = firstLine.split("\\s+");
            totalMemory = Long.valueOf(fields[1]) * 1024L;// KB 转换为字节
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return totalMemory;
    }
}
