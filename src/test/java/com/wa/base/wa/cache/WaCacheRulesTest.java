/*
 * Checks two cache-config rules. filterConfig returns a filtered copy that blanks keys the global
 * config does not keep, and gives null when nothing is left. updateCacheConfig sorts strategy keys
 * by their value into main, background and sync job items, returns the same config on a repeat
 * call, and leaves unused items null.
 */
package com.wa.base.wa.cache;

import com.wa.base.wa.config.WaConfig;
import com.wa.base.wa.config.WaConfigItem;

import org.junit.Test;

import java.util.HashMap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The first commit's cache rules, on the plain JVM.
 */
public class WaCacheRulesTest {
    /**
     * Builds a config item whose system head keys are the given names, in the given order.
     */
    private static WaConfigItem item(String... systemHead) {
        WaConfigItem item = new WaConfigItem();
        item.buildSystemHeadConfig(systemHead);
        return item;
    }

    @Test
    public void filterConfigKeepsAskedAutoAndForcedKeysOfACopy() {
        WaCacheConfig cached = new WaCacheConfig("c");
        cached.setSyncThreadJobConfig(item("ver", "model", "imei", "imsi"));
        cached.setMainThreadJobConfig(item("imsi"));
        WaBody body = new WaBody();
        body.getBody().put("model", "m1");

        // With no global config the result is null rather than a copy.
        assertNull(WaCacheConfig.filterConfig(cached, null, false, body));

        WaConfig global = new WaConfig(new String[] {"model", "imei"}, null);
        // The global config asks for model and imei. model is blanked because the body already
        // carries it, imsi is blanked as unasked, and ver survives though unasked. Blanked keys
        // become null in place, so positions are kept, and the main item, holding only imsi, ends
        // empty.
        WaCacheConfig filtered = WaCacheConfig.filterConfig(cached, global, false, body);
        assertArrayEquals(new String[] {"ver", null, "imei", null}, filtered.getSyncThreadJobConfig().getSystemHeadConfig());
        assertTrue(filtered.getMainThreadJobConfig().isEmpty());
        // The cached config still holds its original arrays, so the filtering worked on a copy.
        assertArrayEquals(new String[] {"ver", "model", "imei", "imsi"}, cached.getSyncThreadJobConfig().getSystemHeadConfig());
        assertArrayEquals(new String[] {"imsi"}, cached.getMainThreadJobConfig().getSystemHeadConfig());

        // A global config of only the forced system head keys, with an empty body, also gives
        // null.
        WaConfig forcedOnly = new WaConfig(WaConfigItem.getForceSystemHead(), null);
        assertNull(WaCacheConfig.filterConfig(cached, forcedOnly, false, new WaBody()));
    }

    @Test
    public void updateCacheConfigSplitsStrategiesAndKeepsEmptyItemsNull() {
        WaCacheInterface cache = WaCacheCreater.create("c");
        WaOperStrategyInterface strategy = new WaOperStrategyInterface() {
            @Override
            public void initHeadOperationsStrategy(HashMap<String, Integer> operations) {
                operations.put("h0", 0);
                operations.put("h2", 2);
                operations.put("h7", 7);
            }

            @Override
            public void initBodyOperationsStrategy(HashMap<String, Integer> operations) {
                operations.put("b7", 7);
            }
        };
        WaCacheConfig config = WaCacheCreater.updateCacheConfig("c", cache, strategy);
        // Value 0 puts a key in the main item, 2 in the background item and 7 in the sync item.
        // Head keys also appear in their item's body config, so h0 is the main body config and h7
        // joins b7 in sync.
        assertArrayEquals(new String[] {"h0"}, config.getMainThreadJobConfig().getHeadConfig());
        assertArrayEquals(new String[] {"h2"}, config.getBackgroundThreadJobConfig().getHeadConfig());
        assertArrayEquals(new String[] {"h7"}, config.getSyncThreadJobConfig().getHeadConfig());
        assertArrayEquals(new String[] {"h0"}, config.getMainThreadJobConfig().getBodyConfig());
        assertTrue(java.util.Arrays.asList(config.getSyncThreadJobConfig().getBodyConfig()).containsAll(java.util.Arrays.asList("h7", "b7")));
        // A second call for the same name returns the same config object rather than building a
        // new one.
        assertSame(config, WaCacheCreater.updateCacheConfig("c", cache, strategy));

        // With only a main thread key, the background and sync items stay null rather than empty.
        WaCacheConfig mainOnly = WaCacheCreater.updateCacheConfig("d", WaCacheCreater.create("d"), new WaOperStrategyInterface() {
            @Override
            public void initHeadOperationsStrategy(HashMap<String, Integer> operations) {
                operations.put("h0", 0);
            }

            @Override
            public void initBodyOperationsStrategy(HashMap<String, Integer> operations) {
            }
        });
        assertArrayEquals(new String[] {"h0"}, mainOnly.getMainThreadJobConfig().getHeadConfig());
        assertNull(mainOnly.getBackgroundThreadJobConfig());
        assertNull(mainOnly.getSyncThreadJobConfig());
    }
}
