/*
 * Hosts the web fragments in a bare FragmentActivity with a url argument and checks their web view
 * wiring. The argument url is loaded, and the top bar switches to a back button once the page can
 * go back. A new window opens a shown WebDialog bound to the transport. Progress is advanced by a
 * timer whose ticks reach the bar through the main looper. The location prompt waits for the
 * user's answer.
 */
package com.zenterex.nineapps.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenterex.nineapps.R;
import com.zenterex.nineapps.widget.WebDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {
    private static final String URL = "https://example.com/page";

    /**
     * The transaction runs at once, so the fragment's view exists when this returns. The
     * controller is returned so the caller can end the activity.
     */
    private static ActivityController<FragmentActivity> host(Fragment fragment) {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        Bundle arguments = new Bundle();
        arguments.putString("url", URL);
        fragment.setArguments(arguments);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        return controller;
    }

    private static View hostWebFragment() {
        WebFragment fragment = WebFragment.newInstance();
        host(fragment);
        return fragment.getView();
    }

    /**
     * java.util.Timer names its thread Timer- plus a number by default, so starting or cancelling
     * one timer changes this count by one.
     */
    private static int timerThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-") && thread.isAlive()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Ticks advance the bar on the UI thread alone, none shows it again once the page is loaded,
     * and the timer ends with the screen.
     */
    private static void assertProgressTimer(Fragment fragment) throws InterruptedException {
        ActivityController<FragmentActivity> controller = host(fragment);
        WebView webView = (WebView) fragment.getView().findViewById(R.id.commonWebview);
        ProgressBar bar = (ProgressBar) fragment.getView().findViewById(R.id.webview_progressBar);
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // Ticks are posted to the main looper, which Robolectric runs only when idled. After 700
        // ms the bar still shows 50, and idling applies the ticks.
        chrome.onProgressChanged(webView, 50);
        Thread.sleep(700);
        assertEquals(50, bar.getProgress());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bar.getProgress() > 50);

        Thread.sleep(700);
        // Reaching 100 hides the bar and resets it to 0, and no tick still queued shows it again.
        chrome.onProgressChanged(webView, 100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(0, bar.getProgress());

        // The sleep lets a cancelled timer's thread end before counting. A new progress below 100
        // starts exactly one timer, and destroying the activity ends it.
        Thread.sleep(300);
        int timers = timerThreads();
        chrome.onProgressChanged(webView, 60);
        assertEquals(timers + 1, timerThreads());
        controller.pause().stop().destroy();
        Thread.sleep(300);
        assertEquals(timers, timerThreads());
    }

    private static void assertTopBar(View view, int back, int logo, int logo2) {
        assertEquals(back, view.findViewById(R.id.layout_back).getVisibility());
        assertEquals(logo, view.findViewById(R.id.iv_logo).getVisibility());
        assertEquals(logo2, view.findViewById(R.id.iv_logo2).getVisibility());
    }

    @Test
    public void loadsArgumentUrlAndShowsBackOnceThePageCanGoBack() {
        View view = hostWebFragment();
        WebView webView = (WebView) view.findViewById(R.id.commonWebview);
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        // Before any page finishes, only the second logo is visible.
        assertTopBar(view, View.GONE, View.GONE, View.VISIBLE);

        // onPageFinished reads canGoBack, so setting it first makes the back layout and first logo
        // appear and hides the second logo.
        shadowOf(webView).setCanGoBack(true);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, URL);
        assertTopBar(view, View.VISIBLE, View.VISIBLE, View.GONE);
        TextView back = (TextView) ((ViewGroup) view.findViewById(R.id.layout_back)).getChildAt(0);
        assertEquals("Back", back.getText().toString());
    }

    @Test
    public void newWindowOpensShownWebDialog() {
        WebView webView = (WebView) hostWebFragment().findViewById(R.id.commonWebview);
        // The transport travels in the message's obj, as WebView passes it for a new window. The
        // dialog's own web view must be set into it.
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        message.obj = transport;

        assertTrue(shadowOf(webView).getWebChromeClient().onCreateWindow(webView, false, true, message));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WebDialog);
        assertTrue(dialog.isShowing());
        assertSame(((WebDialog) dialog).getWebView(), transport.getWebView());
    }

    @Test
    public void progressTimersOfBothWebFragments() throws InterruptedException {
        assertProgressTimer(WebFragment.newInstance());
        assertProgressTimer(BaseWebFragment.newInstance());
    }

    @Test
    public void locationPromptAsksFirstAndDenyRefuses() {
        WebView webView = (WebView) hostWebFragment().findViewById(R.id.commonWebview);
        LocationManager locationManager = (LocationManager) webView.getContext().getSystemService(Context.LOCATION_SERVICE);
        // GPS is on here, unlike the sign-in flow where both providers are off.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        final Boolean[] allowed = new Boolean[1];
        shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt(URL, new GeolocationPermissions.Callback() {
            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                allowed[0] = allow;
            }
        });
        assertNull(allowed[0]);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The click's answer reaches the callback only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(allowed[0]);
    }
}
