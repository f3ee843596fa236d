/*
 * Holds, for one category, a map of configs by string key and the list of that category's pending
 * log lines.
 */
package com.wa.base.wa.cache;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Per category: the configs built for it, keyed as WaCacheCreater keys them, and its pending
 * events. Used on the WA thread only.
 */
public class WaCache implements WaCacheInterface {
    private final HashMap<String, WaCacheConfig> mCacheConfigs = new HashMap<String, WaCacheConfig>();
    /**
     * getPendingEvents returns this list itself, so WaEntry adds and clears lines directly in it.
     */
    private final ArrayList<String> mPendingEvents = new ArrayList<String>();

    /**
     * The category only names what the cache is for; WaCacheCreater keys the configs by it.
     */
    WaCache(String category) {
    }

    public WaCacheConfig getWaCacheConfig(String key) {
        return mCacheConfigs.get(key);
    }

    public void initWaCacheConfig(String key, WaCacheConfig cacheConfig) {
        mCacheConfigs.put(key, cacheConfig);
    }

    @Override
    public ArrayList<String> getPendingEvents() {
        return mPendingEvents;
    }
}
