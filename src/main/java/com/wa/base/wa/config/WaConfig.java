/*
 * Joins the global head keys and then the body keys into one list, skipping a null array.
 * Duplicates are kept, and getAutoWaKeys returns the list itself, not a copy.
 */
package com.wa.base.wa.config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * The global config: the head and body keys every event reads automatically.
 */
public class WaConfig {
    private final ArrayList<String> mAutoWaKeys = new ArrayList<String>();

    public WaConfig(String[] headKeys, String[] bodyKeys) {
        if (headKeys != null) {
            Collections.addAll(mAutoWaKeys, headKeys);
        }
        if (bodyKeys != null) {
            Collections.addAll(mAutoWaKeys, bodyKeys);
        }
    }

    public Collection<String> getAutoWaKeys() {
        return mAutoWaKeys;
    }
}
