/*
 * Holds four key arrays for one thread strategy and hands them out as stored; WaEntry.record reads
 * all four and looks up a value for every non-null key. The build methods keep the caller's array
 * without copying it, so later changes to that array show through. clone gives
 * WaCacheConfig.filterConfig a private copy whose entries it can null.
 */
package com.wa.base.wa.config;

/**
 * The keys one thread reads: custom head and body keys, system head and body keys. Arrays may
 * hold null slots once WaCacheConfig.filterConfig has filtered a copy.
 */
public class WaConfigItem implements Cloneable {
    // System keys every event keeps, whatever the caller's keys: the version and session id in the
    // head, the time and network in a plain body, the time in an aggregated one.
    private static final String[] FORCE_SYSTEM_HEAD = {"ver", "sn"};
    private static final String[] FORCE_SYSTEM_BODY = {"tm", "network"};
    private static final String[] FORCE_SYSTEM_AGG_BODY = {"tm"};

    private String[] mHeadConfig;
    private String[] mBodyConfig;
    private String[] mSystemHeadConfig;
    private String[] mSystemBodyConfig;

    /**
     * Returns the static array itself, so a caller that writes into it changes the forced keys for
     * every later use.
     */
    public static String[] getForceSystemHead() {
        return FORCE_SYSTEM_HEAD;
    }

    public static String[] getForceSystemBody() {
        return FORCE_SYSTEM_BODY;
    }

    public static String[] getForceSystemAggBody() {
        return FORCE_SYSTEM_AGG_BODY;
    }

    public void buildHeadConfig(String[] headConfig) {
        mHeadConfig = headConfig;
    }

    public void buildBodyConfig(String[] bodyConfig) {
        mBodyConfig = bodyConfig;
    }

    public void buildSystemHeadConfig(String[] systemHeadConfig) {
        mSystemHeadConfig = systemHeadConfig;
    }

    public void buildSystemBodyConfig(String[] systemBodyConfig) {
        mSystemBodyConfig = systemBodyConfig;
    }

    public String[] getHeadConfig() {
        return mHeadConfig;
    }

    public String[] getBodyConfig() {
        return mBodyConfig;
    }

    public String[] getSystemHeadConfig() {
        return mSystemHeadConfig;
    }

    public String[] getSystemBodyConfig() {
        return mSystemBodyConfig;
    }

    /**
     * After this, isEmpty is true and record reads no keys from the item.
     */
    public void setEmpty() {
        mHeadConfig = null;
        mBodyConfig = null;
        mSystemHeadConfig = null;
        mSystemBodyConfig = null;
    }

    /**
     * True when no array holds a key.
     */
    public boolean isEmpty() {
        // An empty array counts as holding nothing, but an array of only null slots still has a
        // length above zero and so counts as holding keys.
        for (String[] configs : new String[][] {mHeadConfig, mBodyConfig, mSystemHeadConfig, mSystemBodyConfig}) {
            if (configs != null && configs.length > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Copies the arrays too, since filterConfig nulls entries of the copy and the creator shares
     * its system arrays between items.
     */
    @Override
    public WaConfigItem clone() {
        WaConfigItem item = new WaConfigItem();
        // Strings are immutable, so copying the arrays alone keeps the copy fully apart from this
        // item.
        item.mHeadConfig = mHeadConfig == null ? null : mHeadConfig.clone();
        item.mBodyConfig = mBodyConfig == null ? null : mBodyConfig.clone();
        item.mSystemHeadConfig = mSystemHeadConfig == null ? null : mSystemHeadConfig.clone();
        item.mSystemBodyConfig = mSystemBodyConfig == null ? null : mSystemBodyConfig.clone();
        return item;
    }
}
