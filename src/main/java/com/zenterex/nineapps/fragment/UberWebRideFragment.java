/*
 * Replaces the base page load so that the url is requested with an Authorization header built from
 * the token in the fragment arguments.
 */
package com.zenterex.nineapps.fragment;

import android.text.TextUtils;

import com.zenterex.nineapps.ZenterexUtils;

import java.util.HashMap;

/**
 * ride page, loaded with the access token as a bearer header
 */
public class UberWebRideFragment extends BaseWebFragment {

    public static UberWebRideFragment newInstance() {
        UberWebRideFragment fragment = new UberWebRideFragment();
        return fragment;
    }

    @Override
    protected void loadUrl() {
        // Nothing loads until both the web view and a non-empty url exist.
        if (null != mCommonWebView && !TextUtils.isEmpty(mUrl)) {
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Authorization", "Bearer " + getArguments().getString(ZenterexUtils.KEY_TOKEN));
            mCommonWebView.loadUrl(mUrl, headers);
        }
    }
}
