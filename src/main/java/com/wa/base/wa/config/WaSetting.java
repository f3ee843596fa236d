/*
 * Reads and writes the upload settings in WaSettingProvider under fixed keys. WaEntry.uploadIfDue
 * picks the wifi or mobile interval by the current network before each upload.
 */
package com.wa.base.wa.config;

import com.wa.base.wa.component.WaSettingProvider;

/**
 * Upload intervals in ms for each network, and whether the stats service disables uploading.
 * A missing interval is 0: upload at every chance.
 */
public class WaSetting {
    private static final String KEY_WIFI_UPLOAD_INTERVAL = "wifi_upload_interval";
    private static final String KEY_MOBILE_UPLOAD_INTERVAL = "mobile_upload_interval";
    private static final String KEY_AUTO_DISABLE_UPLOAD = "auto_disable_upload_by_service";

    public static void setWifiUploadTimeInterval(long interval) {
        WaSettingProvider.getInstatnce().putLong(KEY_WIFI_UPLOAD_INTERVAL, interval);
    }

    /**
     * Each call goes straight to the stored preferences, so a newly set interval applies from the
     * next upload check.
     */
    public static long getWifiUploadTimeInterval() {
        return WaSettingProvider.getInstatnce().getLong(KEY_WIFI_UPLOAD_INTERVAL, 0);
    }

    public static void setMobileUploadTimeInterval(long interval) {
        WaSettingProvider.getInstatnce().putLong(KEY_MOBILE_UPLOAD_INTERVAL, interval);
    }

    public static long getMobileUploadTimeInterval() {
        return WaSettingProvider.getInstatnce().getLong(KEY_MOBILE_UPLOAD_INTERVAL, 0);
    }

    public static void setAutoDisableUploadByService(boolean autoDisable) {
        WaSettingProvider.getInstatnce().putBoolean(KEY_AUTO_DISABLE_UPLOAD, autoDisable);
    }
}
