/*
 * Swaps in a web view client that catches navigation to the redirect address. It pulls the token
 * data out of that address, stores it through ZenteRexDataCacheManager, opens the ride page and
 * closes this screen.
 */
package com.zenterex.nineapps.fragment;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.zenterex.nineapps.LogUtils;
import com.zenterex.nineapps.ZenterexUtils;
import com.zenterex.nineapps.base.ZenteRexDataCacheManager;

/**
 * authorize page: the redirect to REDIRECT_URI carries the access token
 */
public class WebAuthorizeFragment extends BaseWebFragment {

    public static WebAuthorizeFragment newInstance() {
        WebAuthorizeFragment fragment = new WebAuthorizeFragment();
        return fragment;
    }

    @Override
    protected void initWebView() {
        super.initWebView();
        if (null != mCommonWebView) {
            mCommonWebView.setWebViewClient(new AuthorizeWebViewClient());
        }
    }

    /**
     * reads access_token, expires_in (seconds) and refresh_token, if any, from the redirect's
     * fragment or query
     */
    private void onRedirect(String url) {
        Uri uri = Uri.parse(url);
        String params = uri.getEncodedFragment() != null ? uri.getEncodedFragment() : uri.getEncodedQuery();
        // Putting the raw parameters onto a placeholder uri lets getQueryParameter split and
        // decode them. Example: a redirect ending #access_token=abc&expires_in=3600 gives token
        // abc and an expiry of 3600, stored as 3600000 ms.
        Uri paramsUri = Uri.parse("http://params/?" + params);
        String token = paramsUri.getQueryParameter("access_token");
        String expiresIn = paramsUri.getQueryParameter("expires_in");
        // Without a token or a numeric expiry nothing is stored, and the page stays as it is.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(expiresIn) || !TextUtils.isDigitsOnly(expiresIn)) {
            LogUtils.i("authorize redirect without token");
            return;
        }
        ZenteRexDataCacheManager.getInstance().saveToken(token, Long.parseLong(expiresIn) * 1000);
        // The refresh token is saved even when it is absent, as null.
        ZenteRexDataCacheManager.getInstance().saveRefreshToken(paramsUri.getQueryParameter("refresh_token"));
        ZenterexUtils.goToRideFragment(token);
        if (null != getActivity()) {
            getActivity().finish();
        }
    }

    class AuthorizeWebViewClient extends BaseWebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Returning true keeps the web view from loading the redirect address itself; every
            // other url goes through the base client.
            if (url != null && url.startsWith(ZenterexUtils.REDIRECT_URI)) {
                onRedirect(url);
                return true;
            }
            return super.shouldOverrideUrlLoading(webView, url);
        }
    }
}
