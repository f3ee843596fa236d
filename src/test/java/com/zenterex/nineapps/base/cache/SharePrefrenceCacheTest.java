/*
 * Checks timed storage in SharePrefrenceCache, whose periods are in milliseconds. After the
 * period, load gives null while loadWithModel still returns the data, its period and an expired
 * flag. Empty keys or values are not written, and clear removes a key so that both reads give
 * null.
 */
package com.zenterex.nineapps.base.cache;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SharePrefrenceCacheTest {
    @Test
    public void valueLoadsUntilItsPeriodRunsOut() throws Exception {
        SharePrefrenceCache cache = new SharePrefrenceCache();
        cache.save("token", "abc", 1000);
        assertEquals("abc", cache.load("token"));
        assertFalse(cache.loadWithModel("token").isDataExpired());

        // 1100 ms outlasts the 1000 ms period with a margin.
        Thread.sleep(1100);
        assertNull(cache.load("token"));
        SharePrefrenceCache.DataModel expired = cache.loadWithModel("token");
        assertEquals("abc", expired.getData());
        assertEquals(1000, expired.getDataVaildPeriod());
        assertTrue(expired.isDataExpired());
    }

    @Test
    public void emptyKeyOrValueIsNotSavedAndClearRemoves() {
        SharePrefrenceCache cache = new SharePrefrenceCache();
        cache.save("", "abc", 1000);
        cache.save("token", "", 1000);
        cache.save("token", null);
        // The cache writes to the preferences file named here, so an empty file shows none of the
        // three saves wrote anything.
        assertTrue(RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.zenterex.SharedPreferences", Context.MODE_PRIVATE).getAll().isEmpty());

        cache.save("token", "abc");
        assertEquals("abc", cache.load("token"));
        cache.clear("token");
        assertNull(cache.load("token"));
        assertNull(cache.loadWithModel("token"));
    }
}
