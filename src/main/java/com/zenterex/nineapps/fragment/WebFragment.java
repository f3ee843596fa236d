/*
 * Shows one web page in a WebView, taking the URL from the "url" fragment argument, under a top
 * bar that shows either a back button with one logo or the other logo alone, depending on whether
 * the WebView has history. onCreateView inflates the layout and caches the views.
 * onActivityCreated then reads the argument, configures the WebView and loads the page, so it
 * relies on those views already existing. CommonWebViewClient updates the top bar at each
 * navigation step. CommonChromeWebViewClient feeds a Timer-driven progress bar, opens new windows
 * in a WebDialog and asks the user before a page gets the location. onDestroy cancels the timer
 * and destroys the WebView.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ClientCertRequest;
import android.webkit.ConsoleMessage;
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

public class WebFragment extends Fragment {
    private LinearLayout mBackLayout;
    private ImageView mLogo1,mLogo2;
    private WebView mCommonWebView;
    private ProgressBar mProgressBar;
    /**
     * Stays null when the fragment has no arguments or the bundle has no "url" key.
     */
    private String	mUrl;
    /**
     * Non-null only while a page is loading. Its presence is also the flag the posted tick checks
     * before advancing the bar, so clearing it stops the fake progress.
     */
    private Timer 	mUpdateTime;
    /**
     * No arguments are set here, so a caller must call setArguments with a "url" string before the
     * fragment is attached, or mUrl stays null.
     */
    public static WebFragment newInstance(){
        WebFragment fragment = new WebFragment();
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments are read here, after onCreateView has run, so initWebView below can use
        // both the URL and the cached views.
        Bundle b=getArguments();
        if(b!=null){
            mUrl=b.getString("url");
        }
        initWebView();
    }

    /**
     * The WebView setup and page load run only when the view was found. The back-button listener
     * and the initial top-bar state always run, so mBackLayout and both logos must exist in the
     * layout.
     */
    private void initWebView() {
        if(mCommonWebView!=null){
            mCommonWebView.setWebChromeClient(new CommonChromeWebViewClient());
            mCommonWebView.setWebViewClient(new CommonWebViewClient());
            // Multiple-window support together with automatic window opening routes page-opened
            // windows to onCreateWindow, which hosts them in a WebDialog.
            mCommonWebView.getSettings().setSupportMultipleWindows(true);
            mCommonWebView.getSettings().setGeolocationEnabled(true);
            mCommonWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            mCommonWebView.getSettings().setJavaScriptEnabled(true);
            mCommonWebView.getSettings().setSupportZoom(true);
            mCommonWebView.getSettings().setBuiltInZoomControls(true);
            mCommonWebView.getSettings().setUseWideViewPort(true);
            mCommonWebView.getSettings().setLoadWithOverviewMode(true);
            // Database, app cache and DOM storage are all off and the cache mode is LOAD_NO_CACHE,
            // so every load goes to the network and pages keep no local storage.
            mCommonWebView.getSettings().setDatabaseEnabled(false);
            mCommonWebView.getSettings().setAppCacheEnabled(false);
            mCommonWebView.getSettings().setDomStorageEnabled(false);
            mCommonWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mCommonWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Renders the WebView with a software layer, which turns off hardware acceleration
                // for this view only.
                mCommonWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Scripts on file: URLs may not read other file: URLs or any other origin.
                mCommonWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
                mCommonWebView.getSettings().setAllowFileAccessFromFileURLs(false);
            }
            // The page is loaded once, here; further navigation comes only from the page itself or
            // from the back handling.
            mCommonWebView.loadUrl(mUrl);

        }


        mBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The back button starts hidden because history is empty before the first page; the
        // WebViewClient callbacks update it from then on.
        setTopbarBackBtn(false);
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
        // Inflated with a null parent, so the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.common_webview_layout,null);
        mBackLayout=(LinearLayout)view.findViewById(R.id.layout_back);
        mLogo1=(ImageView)view.findViewById(R.id.iv_logo);
        mLogo2=(ImageView)view.findViewById(R.id.iv_logo2);
        // These references are used later by initWebView, the client callbacks and the progress
        // code; mProgressBar is dereferenced there without a null check.
        mCommonWebView=(WebView)view.findViewById(R.id.commonWebview);
        mProgressBar=(ProgressBar)view.findViewById(R.id.webview_progressBar);
        return view;
    }

    class CommonWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.i("shouldOverrideUrlLoading url=" + url);
            // The same canGoBack check also runs in onPageStarted and onPageFinished, so whichever
            // callback fires last decides the bar state.
            if (mCommonWebView.canGoBack()) {
                setTopbarBackBtn(true);
            } else {
                setTopbarBackBtn(false);
            }
            // Returning false lets this WebView load the URL itself rather than handing it to
            // another app.
            return false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // 证书校验失败时不继续加载
            handler.cancel();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // These three interface names are removed at every page start, so each new
                // document begins without them.
                view.removeJavascriptInterface("searchBoxJavaBridge_");
                view.removeJavascriptInterface("accessibility");
                view.removeJavascriptInterface("accessibilityTraversal");
            }

            // Resetting to 0 matters because onProgressChange only ever raises the value; without
            // it, a higher value left by an unfinished earlier load would hide the new page's
            // progress.
            resetProgress();
            if (mCommonWebView.canGoBack()) {
                setTopbarBackBtn(true);
            } else {
                setTopbarBackBtn(false);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (mCommonWebView.canGoBack()) {
                setTopbarBackBtn(true);
            } else {
                setTopbarBackBtn(false);
            }
        }

        /**
         * The login, client-certificate and HTTP-auth callbacks only log and then keep the default
         * WebViewClient behaviour.
         */
        @Override
        public void onReceivedLoginRequest(WebView view, String realm,
                                           String account, String args) {
            super.onReceivedLoginRequest(view, realm, account, args);
            LogUtils.i("onReceivedLoginRequest ");
        }

        @Override
        public void onReceivedClientCertRequest(WebView view,
                                                ClientCertRequest request) {
            super.onReceivedClientCertRequest(view, request);
            LogUtils.i("onReceivedClientCertRequest ");
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view,
                                              HttpAuthHandler handler, String host, String realm) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
            LogUtils.i("onReceivedHttpAuthRequest ");
        }
    }
    class CommonChromeWebViewClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Real progress shares the bar with the timer ticks started in onProgressChange.
            onProgressChange(newProgress);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin,
                                                       final GeolocationPermissions.Callback callback) {
            // The dialog answers the callback later, when a button is pressed, not before this
            // method returns.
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

            // The new window's WebView must be set on the transport before sendToTarget, so that
            // the page's new window is bound to the dialog's WebView. Returning true tells the
            // WebView that a window was created.
            WebDialog dialog = new WebDialog(getActivity());
            WebView.WebViewTransport transport = ((WebView.WebViewTransport) resultMsg.obj);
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

    /**
     * Goes back one history entry and returns true when that is possible. Otherwise it forwards to
     * the activity's onBackPressed and returns false, which tells the caller that the WebView did
     * not consume the press.
     */
    public boolean onBackPressed() {
        boolean ret = false;
        if (mCommonWebView.canGoBackOrForward(-1)) {
            mCommonWebView.goBackOrForward(-1);
            ret = true;
        } else {
            if(getActivity()!=null){
                getActivity().onBackPressed();
            }
        }
        return ret;
    }

    /**
     * Exactly one logo is visible at any time: true shows the back layout and mLogo1, false shows
     * only mLogo2.
     */
    private void setTopbarBackBtn(boolean show) {
        if (show) {
            mBackLayout.setVisibility(View.VISIBLE);
            mLogo1.setVisibility(View.VISIBLE);
            mLogo2.setVisibility(View.GONE);
        } else {
            mBackLayout.setVisibility(View.GONE);
            mLogo1.setVisibility(View.GONE);
            mLogo2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The timer is cancelled and cleared first; a tick already posted then sees mUpdateTime null
     * and does nothing. Exceptions are only printed, so super.onDestroy always runs.
     */
    @Override
    public void onDestroy() {
        try {
            if (mUpdateTime != null) {
                mUpdateTime.cancel();
                mUpdateTime = null;
            }
            if (mCommonWebView != null) {
                mCommonWebView.removeAllViews();
                mCommonWebView.destroy();
                mCommonWebView = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
        }

        /**
         * Unlike onProgressChange, this checks mProgressBar for null.
         */
        private void resetProgress() {
            if(mProgressBar!=null) {
                mProgressBar.setProgress(0);
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Real values only move the bar forward, and 100 cancels the timer and hides the bar at 0.
         * Below 100 a single Timer fakes steady progress: the first tick comes after 200 ms, then
         * one every 300 ms, each adding 1. For example, a real report of 40 followed by silence
         * climbs to 96 after 56 ticks, the last at 200 + 55 × 300 = 16700 ms, and then waits for
         * the real 100.
         */
        private void onProgressChange(int process) {
            if (process == 100) {
                if (mUpdateTime != null) {
                    mUpdateTime.cancel();
                    mUpdateTime = null;
                }

                mProgressBar.setProgress(0);
                mProgressBar.setVisibility(View.GONE);
            } else {
                mProgressBar.setVisibility(View.VISIBLE);
                if (process > mProgressBar.getProgress()) {
                    mProgressBar.setProgress(process);
                }

                // The ticks call back into this method while mUpdateTime is set, so only one timer
                // is ever created per load.
                if (mUpdateTime == null) {
                    mUpdateTime = new Timer();
                    mUpdateTime.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            // on the UI thread, and only while the timer has not been cancelled
                            mProgressBar.post(new Runnable() {
                                @Override
                                public void run() {
                                    int pos = mProgressBar.getProgress();
                                    // A reading of 95 becomes 96, after which this check fails. A
                                    // tick therefore never reports 100, and only the page's real
                                    // completion hides the bar.
                                    if (mUpdateTime != null && pos <= 95) {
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

        /**
         * Returns true when either the GPS or the network provider is enabled. It needs
         * getActivity(), so it only works while the fragment is attached.
         */
        private boolean isEnableGetLoacation() {
            LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

            boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networks = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            return gps || networks;
        }

        // 跳转到系统设置
        private void goSetGps() {
            // NEW_TASK starts the settings screen as its own task.
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        // 询问用户：允许时页面才能取得位置，且没有可用的定位时跳转到系统设置
        private void showSetGpsDialog(final String origin, final GeolocationPermissions.Callback callback) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("Allow to access location information?");
            DialogInterface.OnClickListener dialogButtonOnClickListener = new
                    DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int clickedButton) {
                            // The answer is passed to the page first for either button, with
                            // retain false, so the page is asked again on its next request. Only
                            // Allow goes on to check that a location provider is on.
                            callback.invoke(origin, AlertDialog.BUTTON_POSITIVE == clickedButton, false);
                            switch (clickedButton) {
                                case AlertDialog.BUTTON_POSITIVE:
                                    if (!isEnableGetLoacation()) {
                                        goSetGps();
                                    }
                                    break;
                                case AlertDialog.BUTTON_NEGATIVE:
                                    break;
                            }
                        }
                    };
            builder.setPositiveButton("Allow", dialogButtonOnClickListener);
            builder.setNegativeButton("Deny", dialogButtonOnClickListener);
            builder.show();
        }
}
