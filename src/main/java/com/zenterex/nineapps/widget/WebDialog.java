/*
 * Dialog whose whole content is one WebView, created with the dialog. The view has JavaScript on
 * and a plain WebViewClient, so followed links load inside the dialog.
 */
package com.zenterex.nineapps.widget;

import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * dialog holding a web view, for windows a page opens
 */
public class WebDialog extends Dialog {
    private final WebView mWebView;

    public WebDialog(Context context) {
        super(context);
        mWebView = new WebView(context);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        setContentView(mWebView);
    }

    /**
     * Callers need the view itself, for example to place it in a WebViewTransport before calling
     * show(null).
     */
    public WebView getWebView() {
        return mWebView;
    }

    /**
     * a null url shows the dialog without loading, for a window that fills it
     */
    public void show(String url) {
        if (url != null) {
            mWebView.loadUrl(url);
        }
        show();
    }
}
