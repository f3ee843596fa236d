/*
 * Builds a bundle with the page url, plus the access token for the ride page, and opens
 * WebActivity through a custom-scheme uri whose subfragment parameter picks the screen.
 * WebAuthorizeFragment watches for REDIRECT_URI to catch the token.
 */
package com.zenterex.nineapps;

import android.net.Uri;
import android.os.Bundle;

import com.zenterex.nineapps.activity.WebActivity;

/**
 * opens the sign-in web screens
 */
public class ZenterexUtils {
    public static final String REDIRECT_URI = "https://redirect.example";
    public static final String AUTHORIZE_URL = "https://login.uber.com/oauth/v2/authorize?client_id=YOUR_CLIENT_ID&response_type=token&redirect_uri=" + REDIRECT_URI;
    public static final String RIDE_URL = "https://m.uber.com/";
    /**
     * The bundle key shared with UberWebRideFragment, which reads the token back under it.
     */
    public static final String KEY_TOKEN = "token";

    public static void goToAuthorizeFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("url", AUTHORIZE_URL);
        openWeb(WebActivity.SUB_FRAGMENT_WEB_AUTHORIZE, bundle);
    }

    public static void goToRideFragment(String token) {
        Bundle bundle = new Bundle();
        bundle.putString("url", RIDE_URL);
        bundle.putString(KEY_TOKEN, token);
        openWeb(WebActivity.SUB_FRAGMENT_WEB_UBER_RIDE, bundle);
    }

    private static void openWeb(String subFragment, Bundle bundle) {
        Uri uri = Uri.parse("zenterex://web?subfragment=" + subFragment);
        WebActivity.openActivity(ZenterexApplication.getContext(), uri, bundle);
    }
}
