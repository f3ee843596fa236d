/*
 * Turns events into log lines and moves them through three stages: per-category pending lists in
 * memory, encoded files in the saved dir, and an upload to the log server. Public calls only post
 * tasks to one handler, so every cache, file and network step runs one at a time, in the order
 * posted. init and initSetGlobalAutoCfg should run before events arrive, because record reads the
 * global config. An upload sends saved and pending lines together and deletes both only when it
 * succeeds.
 */
package com.wa.base.wa;

import android.os.Handler;

import com.wa.base.wa.adapter.WaApplication;
import com.wa.base.wa.cache.WaBody;
import com.wa.base.wa.cache.WaCacheConfig;
import com.wa.base.wa.cache.WaCacheCreater;
import com.wa.base.wa.cache.WaCacheInterface;
import com.wa.base.wa.cache.WaOperStrategyInterface;
import com.wa.base.wa.cache.WaSystemDataHelper;
import com.wa.base.wa.config.WaConfig;
import com.wa.base.wa.config.WaConfigItem;
import com.wa.base.wa.config.WaSetting;
import com.wa.base.wa.net.WaNet;
import com.wa.base.wa.thread.WaThreadHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Entry of the stats: records events, saves them (pause, destroy) and uploads them (resume, the
 * auto upload timer). All of it runs on the WA thread.
 */
public class WaEntry {
    public enum AggTmCfg {
        END
    }

    /**
     * The host's system keys: their strategies and their values, null when it has none.
     */
    public interface WaSystemDataProvider extends WaOperStrategyInterface {
        String getData(String key);
    }

    /**
     * handleMsg compares these with ==, so a sum such as 6 matches none of them.
     */
    public static final int MSG_UPLOAD = 1;
    public static final int MSG_SAVE_ON_PAUSE = 2;
    public static final int MSG_SAVE_ON_DESTROY = 4;

    /**
     * The category is put into the ordered map first, so it is always the first field of a line.
     */
    private static final String KEY_CATEGORY = "ct";
    /**
     * File.createTempFile names saves as prefix, a random part, then suffix, and uploadIfDue lists
     * files by the same pair, so the two must stay in step.
     */
    private static final String SAVED_FILE_PREFIX = "wa_events";
    private static final String SAVED_FILE_SUFFIX = ".dat";

    private static String sAppLog;
    private static WaConfig sGlobalConfig;
    // category -> cache, touched on the WA thread only
    private static final HashMap<String, WaCacheInterface> sCaches = new HashMap<String, WaCacheInterface>();
    private static Handler sHandler;

    public static void init(String appLog) {
        sAppLog = appLog;
        WaApplication.setInited(true);
    }

    /**
     * Every event reads the head and body keys. Events are sent one by one, so the aggregation
     * settings change nothing.
     */
    public static void initSetGlobalAutoCfg(String[] headKeys, String[] bodyKeys, AggTmCfg aggTmCfg, String[] aggKeys) {
        sGlobalConfig = new WaConfig(headKeys, bodyKeys);
    }

    public static void initSetSystemDataImpl(WaSystemDataProvider provider) {
        WaSystemDataHelper.getInstance().setProvider(provider);
    }

    /**
     * Synchronized so callers on any thread share one handler; the first call also starts the WA
     * thread through getWaLooper.
     */
    private static synchronized Handler getHandler() {
        if (sHandler == null) {
            sHandler = new Handler(WaThreadHelper.getWaLooper());
        }
        return sHandler;
    }

    /**
     * The builder's body is read only when the task runs, so changes made to the same builder
     * before then end up in the event.
     */
    public static void statEv(final String category, final WaBodyBuilder builder) {
        WaApplication.makeSureInit();
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                record(category, builder.getWaBody());
            }
        });
    }

    /**
     * 1 uploads when due, 2 and 4 save the pending events.
     */
    public static void handleMsg(final int msg) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // All work is skipped until the host adapter exists, since save and uploadIfDue
                // both use its dirs, coders and network state.
                if (WaApplication.getInstance() == null) {
                    return;
                }
                if (msg == MSG_UPLOAD) {
                    uploadIfDue();
                } else if (msg == MSG_SAVE_ON_PAUSE || msg == MSG_SAVE_ON_DESTROY) {
                    save();
                }
            }
        });
    }

    /**
     * Keeps one line: the category under ct, the body, and a value for each key the filtered
     * config left, as key=value joined by a backquote.
     */
    private static void record(String category, WaBody body) {
        // One cache is made per category on first use and is never removed, so each category keeps
        // its own pending lines.
        WaCacheInterface cache = sCaches.get(category);
        if (cache == null) {
            cache = WaCacheCreater.create(category);
            sCaches.put(category, cache);
        }
        WaCacheConfig cacheConfig = WaCacheCreater.updateCacheConfig(category, cache, null);
        if (cacheConfig == null) {
            return;
        }
        WaCacheConfig config = WaCacheConfig.filterConfig(cacheConfig, sGlobalConfig, false, body);
        if (config == null) {
            return;
        }
        // Insertion order is the field order: ct, then the body's keys, then config keys. Putting
        // an existing key again changes its value but not its place, so a body key named ct keeps
        // the front slot and holds the body's value.
        LinkedHashMap<String, String> event = new LinkedHashMap<String, String>();
        event.put(KEY_CATEGORY, category);
        event.putAll(body.getBody());
        for (WaConfigItem item : new WaConfigItem[] {config.getMainThreadJobConfig(),
                config.getBackgroundThreadJobConfig(), config.getSyncThreadJobConfig()}) {
            if (item == null) {
                continue;
            }
            for (String[] keys : new String[][] {item.getHeadConfig(), item.getBodyConfig(),
                    item.getSystemHeadConfig(), item.getSystemBodyConfig()}) {
                for (int i = 0; keys != null && i < keys.length; i++) {
                    if (keys[i] != null) {
                        // A system value replaces any body value for the same key, and a null
                        // value drops that field from the line altogether.
                        event.put(keys[i], WaSystemDataHelper.getInstance().getData(keys[i]));
                    }
                }
            }
        }
        // Example: category c, body {ev_ct=x, ev_ac=y} and config key ver with value 1 give
        // ct=c`ev_ct=x`ev_ac=y`ver=1; a separator is added only once the line has content.
        StringBuilder line = new StringBuilder();
        for (Map.Entry<String, String> entry : event.entrySet()) {
            if (entry.getValue() != null) {
                line.append(line.length() > 0 ? "`" : "").append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        cache.getPendingEvents().add(line.toString());
    }

    /**
     * Copies the lines into a new list, so clearing the caches later does not empty it; category
     * order follows HashMap iteration, not first use.
     */
    private static ArrayList<String> pendingEvents() {
        ArrayList<String> events = new ArrayList<String>();
        for (WaCacheInterface cache : sCaches.values()) {
            events.addAll(cache.getPendingEvents());
        }
        return events;
    }

    private static void clearPendingEvents() {
        for (WaCacheInterface cache : sCaches.values()) {
            cache.getPendingEvents().clear();
        }
    }

    /**
     * Moves the pending events into a new encoded file under the saved dir.
     */
    private static void save() {
        ArrayList<String> events = pendingEvents();
        if (events.isEmpty()) {
            return;
        }
        WaApplication app = WaApplication.getInstance();
        try {
            File file = File.createTempFile(SAVED_FILE_PREFIX, SAVED_FILE_SUFFIX, new File(app.getSavedDir()));
            // Pending lines are cleared only after the encoded file is written. On failure the
            // file is removed and the lines stay in memory for the next save or upload.
            if (app.encodeData2File(WaNet.buildPayload(events), file)) {
                clearPendingEvents();
            } else {
                file.delete();
            }
        } catch (IOException e) {
            app.assertFail("save failed: " + e);
        }
    }

    /**
     * Once the interval of the current network has passed since the last upload, sends the saved
     * and the pending events; they are dropped only when a server took them.
     */
    private static void uploadIfDue() {
        WaApplication app = WaApplication.getInstance();
        long interval;
        // Wifi is checked first, so a device that reports both networks uses the wifi interval;
        // with neither network, nothing is sent.
        if (app.isWifiNetwork()) {
            interval = WaSetting.getWifiUploadTimeInterval();
        } else if (app.isMobileNetwork()) {
            interval = WaSetting.getMobileUploadTimeInterval();
        } else {
            return;
        }
        // Example: with an interval of 600000 and the last upload 300000 ms ago, 300000 < 600000,
        // so the upload waits.
        if (System.currentTimeMillis() - WaNet.getLastUploadedTime() < interval) {
            return;
        }
        File[] files = new File(app.getSavedDir()).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith(SAVED_FILE_PREFIX) && name.endsWith(SAVED_FILE_SUFFIX);
            }
        });
        ArrayList<String> events = new ArrayList<String>();
        for (int i = 0; files != null && i < files.length; i++) {
            byte[] data = app.decodeFile2Data(files[i]);
            if (data != null) {
                // The split drops trailing empty pieces, and the length check skips blank ones in
                // between.
                for (String event : new String(data, WaNet.UTF_8).split("\n")) {
                    if (event.length() > 0) {
                        events.add(event);
                    }
                }
            }
        }
        events.addAll(pendingEvents());
        if (events.isEmpty() || !WaNet.upload(events)) {
            return;
        }
        // Every listed file is removed here, including any whose decode gave no lines.
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
        clearPendingEvents();
    }
}
