/*
 * Forwards value lookups and the head and body strategy maps to the provider set through
 * WaEntry.initSetSystemDataImpl; WaEntry.record asks it for the value of each configured key.
 */
package com.wa.base.wa.cache;

import com.wa.base.wa.WaEntry;

import java.util.HashMap;

/**
 * Singleton over the host's system data provider: the system keys, their strategies and values.
 */
public class WaSystemDataHelper implements WaOperStrategyInterface {
    private static final WaSystemDataHelper sInstance = new WaSystemDataHelper();
    /**
     * Null until a provider is set. Until then every value is null, so configured keys are left
     * out of lines, and both strategy calls leave the map untouched.
     */
    private WaEntry.WaSystemDataProvider mProvider;

    public static WaSystemDataHelper getInstance() {
        return sInstance;
    }

    public void setProvider(WaEntry.WaSystemDataProvider provider) {
        mProvider = provider;
    }

    /**
     * @return the provider's value, null when it has none
     */
    public String getData(String key) {
        return mProvider == null ? null : mProvider.getData(key);
    }

    @Override
    public void initHeadOperationsStrategy(HashMap<String, Integer> operationsStrategy) {
        if (mProvider != null) {
            mProvider.initHeadOperationsStrategy(operationsStrategy);
        }
    }

    @Override
    public void initBodyOperationsStrategy(HashMap<String, Integer> operationsStrategy) {
        if (mProvider != null) {
            mProvider.initBodyOperationsStrategy(operationsStrategy);
        }
    }
}
