/*
 * Restores the last upload time from an encoded file in the saved dir and rewrites that file after
 * each successful upload. registerUploadingListener needs the host adapter to exist already,
 * because it reads the saved dir and decodes the file straight away.
 */
package com.wa.base.wa.session;

import com.wa.base.wa.adapter.WaApplication;
import com.wa.base.wa.net.WaNet;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps the last upload time across runs, in a session file under the saved dir.
 */
public class SessionService {
    private static final String SESSION_FILE = "wa_session";

    public static void registerUploadingListener() {
        final WaApplication app = WaApplication.getInstance();
        final File file = new File(app.getSavedDir(), SESSION_FILE);
        byte[] saved = read(file);
        if (saved != null) {
            try {
                // The file holds the time as decimal UTF-8 text passed through sessionDataEncode;
                // any decode or parse error leaves the current time unchanged.
                WaNet.setLastUploadedTime(Long.parseLong(new String(app.sessionDataDecode(saved), "UTF-8")));
            } catch (Exception e) {
                app.assertFail("bad session data");
            }
        }
        WaNet.registerUploadingListener(new WaNet.WaUploadingListener() {
            @Override
            public void onUploaded(long uploadedTime) {
                FileOutputStream out = null;
                try {
                    // Each successful upload replaces the whole file, and the adapter is fetched
                    // again at call time rather than captured.
                    out = new FileOutputStream(new File(WaApplication.getInstance().getSavedDir(), SESSION_FILE));
                    out.write(WaApplication.getInstance().sessionDataEncode(String.valueOf(uploadedTime).getBytes("UTF-8")));
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    close(out);
                }
            }
        });
    }

    private static byte[] read(File file) {
        if (!file.isFile()) {
            return null;
        }
        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(file));
            // Reads the whole file into one buffer sized by its length; readFully fails if the
            // file turns out shorter than that.
            byte[] data = new byte[(int) file.length()];
            in.readFully(data);
            return data;
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Close errors are ignored, so they never hide the result of the read or write.
     */
    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
}
