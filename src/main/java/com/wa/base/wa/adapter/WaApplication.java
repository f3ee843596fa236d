/*
 * Abstract adapter for the statistics module: a platform subclass supplies storage, network
 * checks, encoding and upload, while static fields hold the single registered instance and its
 * context. Callers register with initImpl, then makeSureInit runs the subclass's onInit, hooks
 * session uploading and, if setAutoUpload gave a positive period beforehand, starts a
 * self-rescheduling timer that asks WaEntry to upload. The HTTP error code accessors expect to be
 * called on the WA looper thread.
 */
package com.wa.base.wa.adapter;

import android.content.Context;
import android.os.Looper;

import com.wa.base.wa.WaEntry;
import com.wa.base.wa.component.WaSettingProvider;
import com.wa.base.wa.component.WaStatService;
import com.wa.base.wa.config.WaSetting;
import com.wa.base.wa.net.WaNet;
import com.wa.base.wa.session.SessionService;
import com.wa.base.wa.thread.WaThreadHelper;
import com.wa.base.wa.utils.StatEncryptHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public abstract class WaApplication {
    public static class WaUploadRetStruct {
        public int statusCode;
        public byte[] retByteArray;
        public Exception exception;
        public int uploadedSize;
    }

    private static WaApplication sInstance = null;
    private static Context sContext = null;
    private static boolean sIsInited = false;

    private static long sAutoUploadPeriod = 0;

    public static void initImpl(Context context, WaApplication waApplication) {
        initImpl(context, waApplication, false);
    }

    /**
     * Only stores the references and prepares settings; onInit is not run here but deferred to
     * makeSureInit, which does nothing until this call has set sInstance.
     */
    public static void initImpl(Context context, WaApplication waApplication, boolean autoDisable) {
        sContext = context;
        sInstance = waApplication;

        WaSettingProvider.getInstatnce().init(context);
        WaSetting.setAutoDisableUploadByService(autoDisable);
    }

    public static WaApplication getInstance() {
        return sInstance;
    }

    public static Context getContext() {
        return sContext;
    }

    public abstract void assertFail(String why);
    public abstract String getSavedDir();
    public abstract boolean isWifiNetwork();
    public abstract boolean isMobileNetwork();
    public abstract HashMap<String, String> getPublicHead();
    public abstract String[] getWaServerUrls();
    public abstract WaUploadRetStruct upload(String url, byte[] byteArray);
    public abstract String getUUID();

    public abstract boolean encodeData2File(byte[] byteArray, File file);
    public abstract byte[] decodeFile2Data(File file);

    public abstract String getEncodedTypeForUploading();
    public abstract byte[] encodeForUploading(byte[] byteArray);

    public abstract byte[] sessionDataEncode(byte[] byteArray);
    public abstract byte[] sessionDataDecode(byte[] byteArray);

    protected byte[] encrypt(byte[] data, byte[] seed) {
        return StatEncryptHelper.encrypt(data, seed);
    }

    public abstract Class<? extends WaStatService> getStatService();

    /**
     * Double-checked under the class lock so concurrent callers cannot run onInit twice in one
     * pass; it does not set sIsInited itself, so later calls repeat the work until setInited(true)
     * is called. The auto-upload period must be set before this call, since a zero or negative
     * period starts no timer.
     */
    public static void makeSureInit() {
        if(sInstance != null && !sIsInited) {
            synchronized (WaApplication.class) {
                if(sInstance != null && !sIsInited) {
                    sInstance.onInit();
                    SessionService.registerUploadingListener();

                    if(sAutoUploadPeriod > 0) {
                        if(sAutoUploadTimer == null) {
                            sAutoUploadTimer = new Timer();
                        }

                        sAutoUploadTimer.schedule(new UploadTimerTask(), sAutoUploadPeriod);
                    }
                }
            }
        }
    }

    public abstract void onInit();

    private static Timer sAutoUploadTimer;
    /**
     * Each run schedules its own successor as a one-shot task, so the timer fires as a chain whose
     * delay adapts to the last upload rather than at a fixed rate.
     */
    private static class UploadTimerTask extends TimerTask {
        @Override
        public void run() {
            long now = System.currentTimeMillis();
            long interval = now - WaNet.getLastUploadedTime();
            // A negative interval means the last upload time lies in the future (for example after
            // a clock change), so it simply waits a full period.
            if(interval < 0) {
                sAutoUploadTimer.schedule(new UploadTimerTask(), sAutoUploadPeriod);
            } else if (interval >= sAutoUploadPeriod) {
                WaEntry.handleMsg(WaEntry.MSG_UPLOAD);
                sAutoUploadTimer.schedule(new UploadTimerTask(), sAutoUploadPeriod);
            } else {
                // Waits out the rest of the period plus a 100 ms margin: with a 60000 ms period
                // and the last upload 20000 ms ago, the next check runs in 40100 ms, just after
                // the full period has passed.
                sAutoUploadTimer.schedule(new UploadTimerTask(), sAutoUploadPeriod + 100 - interval);
            }
        }
    };

    /**
     * Zero, the default, leaves auto-upload off; the value is read when makeSureInit starts the
     * timer and again by every timer task.
     */
    public static void setAutoUpload(long period) {
        sAutoUploadPeriod = period;
    }

    public static void setInited(boolean isInited) {
        sIsInited = isInited;
    }

    private static int sHttpClientErrorCode;
    public static void setHttpClientErrorCode(int code) {
        // A call from any thread other than the WA looper is reported through assertFail, yet the
        // value is still written afterwards.
        if(WaThreadHelper.getWaLooper() != Looper.myLooper()) {
            WaApplication.getInstance().assertFail("");
        }

        sHttpClientErrorCode = code;
    }

    public static int getHttpClientErrorCode() {
        if(WaThreadHelper.getWaLooper() != Looper.myLooper()) {
            WaApplication.getInstance().assertFail("");
        }

        return sHttpClientErrorCode;
    }

    private static String sAp;
    public static void setHttpClientNetworkState(String state) {
        sAp = state;
    }

    public static String getHttpClientNetworkStateAp() {
        return sAp;
    }
}
