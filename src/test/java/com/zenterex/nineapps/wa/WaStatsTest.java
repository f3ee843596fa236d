/*
 * Robolectric tests for the stats pipeline. Events are recorded through WaUtils and WaSticker,
 * sent by posting WaEntry.MSG_UPLOAD and awaited with TestSupport.waitForWa. They are then read
 * back from the bodies that a LogServer on loopback port 9081 keeps. Each body holds one event per
 * line, and each line holds backtick-separated key=value pairs, which event() turns into maps.
 * Both upload intervals are set to 0 before each test so that every upload message sends. The
 * server is stopped after each test so that the next test, which runs on a fresh instance, can
 * bind the same port.
 */
package com.zenterex.nineapps.wa;

import android.os.Build;

import com.wa.base.wa.WaEntry;
import com.wa.base.wa.adapter.WaApplication;
import com.wa.base.wa.config.WaSetting;
import com.wa.base.wa.net.WaNet;
import com.wa.base.wa.session.SessionService;
import com.zenterex.nineapps.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import stubs.LogServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class WaStatsTest {
    /**
     * Stays null until uploadTo9081 first runs, so uploads made before that find no server
     * listening.
     */
    private LogServer mLogServer;

    @Before
    public void uploadAtEveryChance() {
        WaSetting.setWifiUploadTimeInterval(0);
        WaSetting.setMobileUploadTimeInterval(0);
    }

    @After
    public void stopLogServer() {
        if (mLogServer != null) {
            mLogServer.stop();
        }
    }

    private static HashMap<String, String> custom(String key, String value) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(key, value);
        return map;
    }

    /** The event of an upload that holds key=value, as a map; null when none does. */
    private static Map<String, String> event(String upload, String key, String value) {
        // Returns the first line whose key matches. The key ends at the first '=', so "k=a=b" maps
        // k to "a=b", and "ev_ac=x`ct=forced" gives {ev_ac=x, ct=forced}.
        for (String line : upload.split("\n")) {
            Map<String, String> event = new HashMap<String, String>();
            for (String entry : line.split("`")) {
                event.put(entry.substring(0, entry.indexOf('=')), entry.substring(entry.indexOf('=') + 1));
            }
            if (value.equals(event.get(key))) {
                return event;
            }
        }
        return null;
    }

    private static int count(String text, String part) {
        // part is a regex. The -1 limit keeps trailing empty strings, so a match at the end still
        // counts: "a1b1" split on "1" gives [a, b, ""], and 3 - 1 = 2.
        return text.split(part, -1).length - 1;
    }

    private void uploadTo9081() throws Exception {
        // The server is reused across calls within one test, so received gathers every upload of
        // that test.
        if (mLogServer == null) {
            mLogServer = new LogServer(9081, false);
        }
        WaEntry.handleMsg(WaEntry.MSG_UPLOAD);
        TestSupport.waitForWa();
    }

    @Test
    public void eventsReachTheSecondServerWithTheirKeysAndSystemValues() throws Exception {
        WaUtils.waStatActiveUser();
        WaSticker.waStickerClick(WaSticker.STICKER_EDIT_MARK, custom("sticker_id", "42"));
        uploadTo9081();

        assertEquals(1, mLogServer.received.size());
        String upload = mLogServer.received.get(0);
        Map<String, String> active = event(upload, "ev_ac", Wa9AppsParams.ACTION_APP_ACTIVE);
        assertEquals("forced", active.get("ct"));
        assertEquals(Wa9AppsParams.CATEGORY_CORE_UV, active.get("ev_ct"));
        assertNotNull(event(upload, "ev_ac", WaPerformance.ACTION_START_APP));

        Map<String, String> sticker = event(upload, "sticker_id", "42");
        assertEquals("nbusi", sticker.get("ct"));
        assertEquals("sticker_ru", sticker.get("ev_ct"));
        assertEquals(WaSticker.STICKER_EDIT_MARK, sticker.get("ev_ac"));
        assertEquals("1.0", sticker.get(Wa9AppsParams.KEY_SYSTEM_HEAD_VER));
        assertEquals(Build.MODEL, sticker.get(Wa9AppsParams.KEY_SYSTEM_HEAD_MODEL));
        assertNotNull(sticker.get(Wa9AppsParams.KEY_SYSTEM_BODY_TIME));
        assertFalse(sticker.containsKey(Wa9AppsParams.KEY_SYSTEM_HEAD_CH));
    }

    @Test
    public void savedEventsAreEncryptedSentOnceThenDeletedAndTheUploadTimeKept() throws Exception {
        WaSticker.waStickerClick(WaSticker.STICKER_EDIT_LABEL, custom("saved_key", "s1"));
        WaEntry.handleMsg(WaEntry.MSG_SAVE_ON_PAUSE);
        TestSupport.waitForWa();
        File[] saved = new File(WaApplication.getInstance().getSavedDir()).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith("wa_events");
            }
        });
        assertEquals(1, saved.length);
        // ISO-8859-1 maps each byte to one char, so any file content decodes and a plain-text key
        // would show up.
        assertFalse(new String(Files.readAllBytes(saved[0].toPath()), "ISO-8859-1").contains("saved_key"));

        uploadTo9081();
        // The second upload finds nothing left to send, so the server still holds one body and the
        // key appears in it once.
        uploadTo9081();
        assertEquals(1, mLogServer.received.size());
        assertEquals(1, count(mLogServer.received.get(0), "saved_key=s1"));
        assertFalse(saved[0].exists());

        long uploadedTime = WaNet.getLastUploadedTime();
        // Zeroing the time and then registering the listener must bring back the earlier value.
        WaNet.setLastUploadedTime(0);
        SessionService.registerUploadingListener();
        assertEquals(uploadedTime, WaNet.getLastUploadedTime());

        File kept = new File(WaApplication.getInstance().getSavedDir(), "kept");
        Files.write(kept.toPath(), new byte[] {1, 2});
        // With null data, encodeData2File returns false and leaves the existing two bytes in
        // place.
        assertFalse(WaApplication.getInstance().encodeData2File(null, kept));
        assertEquals(2, kept.length());
    }

    @Test
    public void eventsStayWhileEveryServerIsDown() throws Exception {
        WaSticker.waStickerClick(WaSticker.STICKER_EDIT_FRAME, custom("down_key", "d1"));
        // No server is running yet, so this upload fails; the event must survive it and arrive
        // exactly once in the next upload.
        WaEntry.handleMsg(WaEntry.MSG_UPLOAD);
        TestSupport.waitForWa();

        uploadTo9081();
        assertEquals(1, mLogServer.received.size());
        assertEquals(1, count(mLogServer.received.get(0), "down_key=d1"));
    }

    @Test
    public void uploadWaitsForTheNetworkInterval() throws Exception {
        uploadTo9081();
        WaSetting.setWifiUploadTimeInterval(3600000);
        WaSetting.setMobileUploadTimeInterval(3600000);
        // With an hour interval the following upload sends nothing, which keeps the count at 1.
        // Once the intervals are 0 again, the held event goes out as a second body.
        WaSticker.waStickerUpload(WaSticker.EVENT_ACTION_UPLOAD);
        uploadTo9081();
        assertEquals(1, mLogServer.received.size());

        uploadAtEveryChance();
        uploadTo9081();
        assertEquals(2, mLogServer.received.size());
    }
}
