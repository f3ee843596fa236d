/*
 * Reads a stream to its end in 1024-byte chunks into a byte array, and always closes the stream,
 * even when a read throws.
 */
package com.zenterex.nineapps.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {
    public static byte[] readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        try {
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
        } finally {
            inputStream.close();
        }
        return outputStream.toByteArray();
    }
}
