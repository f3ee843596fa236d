/*
 * Joins events into a newline-ended payload, encodes it through the host adapter and posts it to
 * each server url in turn, stopping at the first 200. A success updates the last upload time,
 * which WaEntry.uploadIfDue compares with its interval, and notifies every registered listener,
 * such as the one SessionService uses to keep that time across runs.
 */
package com.wa.base.wa.net;

import com.wa.base.wa.adapter.WaApplication;

import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends the pending events to the log server. Runs on the WA thread.
 */
public class WaNet {
    public interface WaUploadingListener {
        void onUploaded(long uploadedTime);
    }

    public static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Volatile so that a time set from any thread is seen by readers on the others.
     */
    private static volatile long sLastUploadedTime = 0;
    private static final ArrayList<WaUploadingListener> sListeners = new ArrayList<WaUploadingListener>();

    public static long getLastUploadedTime() {
        return sLastUploadedTime;
    }

    public static void setLastUploadedTime(long lastUploadedTime) {
        sLastUploadedTime = lastUploadedTime;
    }

    public static synchronized void registerUploadingListener(WaUploadingListener listener) {
        sListeners.add(listener);
    }

    /**
     * The events as UTF-8 text, a line each.
     */
    public static byte[] buildPayload(List<String> events) {
        // Example: [a, b] becomes a, newline, b, newline; every line ends in a newline, the last
        // one included.
        StringBuilder payload = new StringBuilder();
        for (String event : events) {
            payload.append(event).append('\n');
        }
        return payload.toString().getBytes(UTF_8);
    }

    /**
     * One payload, a line per event, tried on each server url in order until one answers 200.
     *
     * @return true when a server took it
     */
    public static boolean upload(List<String> events) {
        WaApplication app = WaApplication.getInstance();
        byte[] data = app.encodeForUploading(buildPayload(events));
        String[] urls = app.getWaServerUrls();
        if (urls == null) {
            return false;
        }
        for (String url : urls) {
            WaApplication.WaUploadRetStruct ret = app.upload(url, data);
            // A null result counts as status -1. Each attempt's code goes to
            // setHttpClientErrorCode, so after a full failure it holds the last server's code.
            int statusCode = ret == null ? -1 : ret.statusCode;
            WaApplication.setHttpClientErrorCode(statusCode);
            if (statusCode == HttpURLConnection.HTTP_OK) {
                sLastUploadedTime = System.currentTimeMillis();
                // Listeners run under the same class lock that registerUploadingListener takes, so
                // the list cannot change while it is being walked.
                synchronized (WaNet.class) {
                    for (WaUploadingListener listener : sListeners) {
                        listener.onUploaded(sLastUploadedTime);
                    }
                }
                return true;
            }
        }
        return false;
    }
}
