/*
 * Two small checks: whether a Uri is null or prints as empty text, and whether the device runs API
 * level 21 or later.
 */
package com.zenterex.nineapps.utils;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

public class Utils {
    public static boolean isUriEmpty(Uri uri) {
        return uri == null || TextUtils.isEmpty(uri.toString());
    }

    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
