/*
 * Reads the screen size in pixels from the context's display metrics and joins width and height
 * into a resolution string.
 */
package com.zenterex.nineapps.utils;

import android.content.Context;

public class DisplayUtil {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * width*height in pixels, e.g. 320*470
     */
    public static String getPhoneResolution(Context context) {
        return getScreenWidth(context) + "*" + getScreenHeight(context);
    }
}
