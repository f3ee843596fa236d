/*
 * Collects one event's fields into a single WaBody map that WaEntry.statEv later turns into a log
 * line. Each call writes into that map and returns the builder so calls can chain. Later writes
 * win: a map passed to build that holds ev_ct or ev_ac replaces values set earlier, and the
 * reverse also holds.
 */
package com.wa.base.wa;

import com.wa.base.wa.cache.WaBody;

import java.util.HashMap;

/**
 * Builds the body of one event: its event category (ev_ct), action (ev_ac) and custom keys.
 */
public class WaBodyBuilder {
    public static final String KEY_EVENT_CATEGORY = "ev_ct";
    public static final String KEY_EVENT_ACTION = "ev_ac";

    /**
     * getWaBody hands out this same object rather than a copy, so writes made through the builder
     * afterwards still reach it.
     */
    private final WaBody mWaBody = new WaBody();

    public static WaBodyBuilder newInstance() {
        return new WaBodyBuilder();
    }

    public WaBodyBuilder buildEventCategory(String eventCategory) {
        mWaBody.getBody().put(KEY_EVENT_CATEGORY, eventCategory);
        return this;
    }

    public WaBodyBuilder buildEventAction(String eventAction) {
        mWaBody.getBody().put(KEY_EVENT_ACTION, eventAction);
        return this;
    }

    /**
     * A null map leaves the body as it is.
     */
    public WaBodyBuilder build(HashMap<String, String> keyValues) {
        if (keyValues != null) {
            mWaBody.getBody().putAll(keyValues);
        }
        return this;
    }

    public WaBody getWaBody() {
        return mWaBody;
    }
}
