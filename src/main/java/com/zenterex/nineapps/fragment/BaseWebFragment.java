/*
 * Hosts a WebView that loads the URL passed in the fragment arguments under "url", inside a shared
 * layout with a back control, two logo images and a progress bar. onCreateView binds the views.
 * onActivityCreated then wires the back control, reads the URL, configures the WebView through
 * initWebView and loads it; subclasses can override these protected steps. Load progress reaches
 * the bar through the Chrome client, which combines real progress with a Timer that nudges the bar
 * forward until the page reports 100. Geolocation requests go through a confirmation dialog, new
 * windows open in a WebDialog, and onDestroy cancels the timer and destroys the WebView.
 */
package com.zenterex.nineapps.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ClientCertRequest;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zenterex.nineapps.LogUtils;
import com.zenterex.nineapps.R;
import com.zenterex.nineapps.widget.WebDialog;

import java.util.Timer;
import java.util.TimerTask;

public class BaseWebFragment extends Fragment {

    /**
     * Read from the "url" argument in onActivityCreated; when it is null or empty, loadUrl does
     * nothing.
     */
    protected String mUrl;
    protected LinearLayout mBackLayout;
    protected ImageView mLogo1;
    protected ImageView mLogo2;

    protected ProgressBar mProgressBar;
    protected WebView mCommonWebView;

    /**
     * Non-null only while a load below 100 is in progress; onProgressChange uses its nullness both
     * as the "timer running" flag and as the stop signal for ticks already posted.
     */
    private Timer mUpdateTime;


    public static BaseWebFragment newInstance() {
        BaseWebFragment fragment = new BaseWebFragment();
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle b) {
        super.onActivityCreated(b);
        if (null != mBackLayout) {
            mBackLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getString gives null when the key is absent, which leaves mUrl null and skips the
            // load.
            mUrl = bundle.getString("url");
        }


        initWebView();

        loadUrl();
    }

    /**
     * Only acts when the layout supplied a WebView.
     */
    protected void initWebView() {
        if (null != mCommonWebView) {
            mCommonWebView.setWebChromeClient(new BaseChromeWebViewClient());
            mCommonWebView.setWebViewClient(new BaseWebViewClient());
            // Multiple-window support together with automatic window opening lets a page's
            // window.open reach onCreateWindow in the Chrome client.
            mCommonWebView.getSettings().setSupportMultipleWindows(true);
            mCommonWebView.getSettings().setGeolocationEnabled(true);
            mCommonWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            mCommonWebView.getSettings().setJavaScriptEnabled(true);
            mCommonWebView.getSettings().setSupportZoom(true);
            mCommonWebView.getSettings().setBuiltInZoomControls(true);
            mCommonWebView.getSettings().setUseWideViewPort(true);
            mCommonWebView.getSettings().setLoadWithOverviewMode(true);
            // Database, app cache and DOM storage are off and the HTTP cache is bypassed, so every
            // load goes to the network and none of these stores keep data between pages.
            mCommonWebView.getSettings().setDatabaseEnabled(false);
            mCommonWebView.getSettings().setAppCacheEnabled(false);
            mCommonWebView.getSettings().setDomStorageEnabled(false);
            mCommonWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On API 21 and later, HTTP subresources on HTTPS pages are always blocked.
                mCommonWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mCommonWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // On API 17 and later, scripts in file URLs can neither read other file URLs nor
                // reach other origins.
                mCommonWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
                mCommonWebView.getSettings().setAllowFileAccessFromFileURLs(false);
            }
        }
    }

    protected void loadUrl() {
        if (null != mCommonWebView && !TextUtils.isEmpty(mUrl)) {
            mCommonWebView.loadUrl(mUrl);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.common_webview_layout, null);
        mBackLayout = (LinearLayout) view.findViewById(R.id.layout_back);
        mLogo1 = (ImageView) view.findViewById(R.id.iv_logo);
        mLogo2 = (ImageView) view.findViewById(R.id.iv_logo2);

        mCommonWebView = (WebView) view.findViewById(R.id.commonWebview);
        mProgressBar = (ProgressBar) view.findViewById(R.id.webview_progressBar);
        return view;
    }


    /**
     * Returns true when the WebView stepped back in its own history; otherwise it passes the back
     * press to the host activity, if still attached, and returns false. The back layout's click
     * listener also calls it.
     */
    public boolean onBackPressed() {
        boolean canBack = false;

        if (mCommonWebView.canGoBackOrForward(-1)) {
            canBack = true;
            mCommonWebView.goBackOrForward(-1);
        } else {
            if (null != getActivity()) {
                getActivity().onBackPressed();
            }
        }

        return canBack;
    }

    @Override
    public void onDestroy() {
        // The timer is cancelled before the WebView is destroyed so that no later tick works on
        // the torn-down view; teardown exceptions are printed and swallowed so super.onDestroy
        // still runs.
        try {
            if (null != mUpdateTime) {
                mUpdateTime.cancel();
                mUpdateTime = null;
            }
            if (null != mCommonWebView) {
                mCommonWebView.removeAllViews();
                mCommonWebView.destroy();
                mCommonWebView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Called from onPageStarted, so each navigation restarts the bar from zero.
     */
    private void resetProgress() {
        if (mProgressBar != null) {
            mProgressBar.setProgress(0);
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Receives both real progress from onProgressChanged and synthetic ticks from the timer. At
     * 100 the timer stops and the bar hides; below 100 the bar only moves forward, so a lower real
     * value never rewinds a higher synthetic one. Example: the timer has pushed the bar to 40 and
     * the page reports 30, so the bar stays at 40; the page then reports 100, and the bar resets
     * to 0 and hides.
     */
    private void onProgressChange(int pos) {
        if (pos == 100) {
            if (null != mUpdateTime) {
                mUpdateTime.cancel();
                mUpdateTime = null;
            }
            mProgressBar.setProgress(0);
            mProgressBar.setVisibility(View.GONE);
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
            if (pos > mProgressBar.getProgress()) {
                mProgressBar.setProgress(pos);
            }
            if (null == mUpdateTime) {
                // The first call below 100 starts the timer: first tick after 200 ms, then one
                // every 300 ms.
                mUpdateTime = new Timer();
                mUpdateTime.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // slowly advance the progress on the UI thread while the page is still
                        // loading and the timer has not been cancelled
                        mProgressBar.post(new Runnable() {
                            @Override
                            public void run() {
                                int pos = mProgressBar.getProgress();
                                // Each tick adds 1 only while the bar is at or below 95, so
                                // synthetic progress stops at 96 and only a real 100 finishes the
                                // bar. Example: at 95 a tick moves it to 96; at 96 ticks do
                                // nothing. A null timer means it was cancelled after this tick was
                                // posted.
                                if (null != mUpdateTime && pos <= 95) {
                                    pos++;
                                    onProgressChange(pos);
                                }
                            }
                        });
                    }
                }, 200, 300);
            }
        }
    }

    private boolean isEnableGetLoacation() {
        // True when either the GPS or the network provider is enabled.
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networks = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps || networks;
    }

    protected void goSetGps() {
        Intent intent = new Intent(
                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // NEW_TASK opens the settings screen in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }

    /**
     * The page gets the location only when the user allows it; Allow also opens the location
     * settings while no location provider is on.
     */
    protected void showSetGpsDialog(final String origin, final GeolocationPermissions.Callback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage("Allow to access location information?");

        DialogInterface.OnClickListener dialogButtonOnClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int clickedButton) {
                // The choice goes back to the WebView with retain set to false, so it is not
                // remembered and the page is asked again on its next request.
                callback.invoke(origin, DialogInterface.BUTTON_POSITIVE == clickedButton, false);
                if (DialogInterface.BUTTON_POSITIVE == clickedButton) {
                    if (!isEnableGetLoacation()) {
                        goSetGps();
                    }
                } else if (DialogInterface.BUTTON_NEGATIVE == clickedButton) {

                }
            }
        };
        builder.setPositiveButton("Allow", dialogButtonOnClickListener);
        builder.setNegativeButton("Deny", dialogButtonOnClickListener);

        builder.show();
    }

    // clear the cookies
    protected void clearWebCookie() {
        // The CookieSyncManager instance is created before getInstance is used, and sync flushes
        // the removal.
        CookieSyncManager.createInstance(getActivity());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    // clear the cache
    protected void clearCache() {
        if (null != mCommonWebView) {
            // Passing true also deletes disk-cached files; clearHistory empties the back list, so
            // onBackPressed then goes to the activity.
            mCommonWebView.clearCache(true);
            mCommonWebView.clearHistory();
        }
    }

    /**
     * Lets the WebView load every URL itself, cancels loads with certificate errors, and removes
     * certain JavaScript interface names as each page starts.
     */
    class BaseWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {

            LogUtils.i("shouldOverrideUrlLoading url=" + url);

            return false;

        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
            // Any SSL error cancels the load instead of proceeding.
            handler.cancel();
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Removed before every page on API 11 and later, so page scripts cannot reach
                // objects registered under these names.
                view.removeJavascriptInterface( "searchBoxJavaBridge_");
                view.removeJavascriptInterface( "accessibility");
                view.removeJavascriptInterface( "accessibilityTraversal");
            }

            resetProgress();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        }

        @Override
        public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
            super.onReceivedLoginRequest(view, realm, account, args);
            LogUtils.i("onReceivedLoginRequest ");
        }

        @Override
        public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
            super.onReceivedClientCertRequest(view, request);
            LogUtils.i("onReceivedClientCertRequest ");
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {

            super.onReceivedHttpAuthRequest(view, handler, host, realm);
            LogUtils.i("onReceivedHttpAuthRequest ");
        }
    }

    /**
     * Sends load progress to onProgressChange, routes geolocation prompts to the dialog, and
     * serves window.open requests with a WebDialog.
     */
    public class BaseChromeWebViewClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            onProgressChange(newProgress);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       GeolocationPermissions.Callback callback) {
            // The dialog does not block; the callback is invoked later from the button click.
            showSetGpsDialog(origin, callback);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            LogUtils.i("onShowCustomView ");

        }

        @Override
        public void onCloseWindow(WebView window) {
            LogUtils.i("onCloseWindow ");
            super.onCloseWindow(window);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            WebDialog dialog = new WebDialog(getActivity());
            // The new window's WebView goes back through the transport in resultMsg, sendToTarget
            // completes the request, and returning true tells the WebView a window was created.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(dialog.getWebView());
            resultMsg.sendToTarget();
            dialog.show(null);
            return true;
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            LogUtils.i("onConsoleMessage msg==" + consoleMessage.message());
            return super.onConsoleMessage(consoleMessage);
        }
    }
}
