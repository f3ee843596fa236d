/*
 * Checks device details the app reports: a uid made once and stored under the uid preference, and
 * a channel read from the bidValue preference. It also checks a resolution written as
 * width*height, and how these appear in the user agent and in the upload log header.
 */
package com.zenterex.nineapps.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import com.zenterex.nineapps.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void uidIsMadeOnceAndKeptInPreferences() throws Exception {
        // Work the WA thread already had from startup finishes before the static uid is reset.
        TestSupport.waitForWa();
        // Clearing the static uid makes getUid create one and store it. Clearing it again shows
        // the stored value is read back rather than regenerated.
        AndroidUtils.UID = null;
        String uid = AndroidUtils.getUid(context);
        assertNotNull(uid);
        assertEquals(uid, PreferencesUtils.getString(context, "uid"));
        AndroidUtils.UID = null;
        assertEquals(uid, AndroidUtils.getUid(context));
    }

    @Test
    public void channelComesFromPreferenceOnceSet() {
        // The empty result is not cached: once bidValue is committed, the next call returns it.
        assertEquals("", ChannelUtils.getChannel());
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("bidValue", "bid42").commit();
        assertEquals("bid42", ChannelUtils.getChannel());
    }

    @Test
    public void userAgentAndUploadLogCarryVersionChannelAndResolution() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("bidValue", "bid42").commit();
        String resolution = DisplayUtil.getScreenWidth(context) + "*" + DisplayUtil.getScreenHeight(context);
        assertEquals(resolution, DisplayUtil.getPhoneResolution(context));

        String userAgent = AndroidUtils.getUserAgent();
        // The user agent begins with fixed platform and client fields, version fields and the
        // channel, and ends with the resolution.
        assertTrue(userAgent, userAgent.startsWith("ANDROID/NineStoreClient/1/1.0/bid42/"));
        assertTrue(userAgent, userAgent.endsWith("/" + resolution));

        JSONObject log = new JSONObject(AndroidUtils.buildContentUploadLog(context, "content1"));
        assertEquals("content1", log.getString("logs"));
        String header = log.getString("header");
        // Header fields are name=value pairs separated by backquotes, so scr is followed by a
        // backquote after the resolution.
        assertTrue(header, header.contains("ver=1.0`vercode=1"));
        assertTrue(header, header.contains("scr=" + resolution + "`"));
    }
}
