package com.zenterex.nineapps.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenterex.nineapps.R;
import com.zenterex.nineapps.widget.WebDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {
    private static final String URL = "https://example.com/page";

    private static View hostWebFragment() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WebFragment fragment = WebFragment.newInstance();
        Bundle arguments = new Bundle();
        arguments.putString("url", URL);
        fragment.setArguments(arguments);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        return fragment.getView();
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
        assertTopBar(view, View.GONE, View.GONE, View.VISIBLE);

        shadowOf(webView).setCanGoBack(true);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, URL);
        assertTopBar(view, View.VISIBLE, View.VISIBLE, View.GONE);
        TextView back = (TextView) ((ViewGroup) view.findViewById(R.id.layout_back)).getChildAt(0);
        assertEquals("Back", back.getText().toString());
    }

    @Test
    public void newWindowOpensShownWebDialog() {
        WebView webView = (WebView) hostWebFragment().findViewById(R.id.commonWebview);
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        message.obj = transport;

        assertTrue(shadowOf(webView).getWebChromeClient().onCreateWindow(webView, false, true, message));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WebDialog);
        assertTrue(dialog.isShowing());
        assertSame(((WebDialog) dialog).getWebView(), transport.getWebView());
    }
}
