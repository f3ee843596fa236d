/*
 * Drives sign-in under Robolectric from the guide screen to the web screen. With no token the
 * authorize page opens. An authorize redirect carrying a token saves it and opens the ride screen.
 * A valid token goes straight to the ride page with a bearer header. An expired token is refreshed
 * through a local token server, or cleared when the refresh fails. Helpers start each activity
 * from the intent the app fires and find the web fragment in root_container.
 */
package com.zenterex.nineapps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.webkit.GeolocationPermissions;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenterex.nineapps.activity.GuideActivity;
import com.zenterex.nineapps.activity.WebActivity;
import com.zenterex.nineapps.base.ZenteRexDataCacheManager;
import com.zenterex.nineapps.base.cache.SharePrefrenceCache;
import com.zenterex.nineapps.fragment.BaseWebFragment;
import com.zenterex.nineapps.fragment.GuideFragment;
import com.zenterex.nineapps.fragment.UberWebRideFragment;
import com.zenterex.nineapps.fragment.WebAuthorizeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;

import stubs.TokenServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInFlowTest {
    /**
     * Preference key under which the access token and its validity period are kept.
     */
    private static final String KEY = ZenteRexDataCacheManager.KEY_UBER_LITE_TOKEN;

    /** Starts the guide, lets its 1.5 s run and starts the web screen it opens. */
    private static FragmentActivity guideThenWebScreen() throws Exception {
        // Idling for TIME_INTERVAL runs the guide's delayed step, which finishes the guide and
        // fires an intent for the web screen. Robolectric only records that intent, so it is
        // started by hand.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(GuideFragment.TIME_INTERVAL, TimeUnit.MILLISECONDS);
        Intent next = TestSupport.waitForStartedActivity();
        assertTrue(guide.isFinishing());
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        return TestSupport.start(next);
    }

    private static BaseWebFragment fragment(FragmentActivity activity) {
        // The web screen hosts its current fragment in root_container. The cast assumes it is one
        // of the web fragments.
        return (BaseWebFragment) activity.getSupportFragmentManager().findFragmentById(R.id.root_container);
    }

    private static WebView webView(FragmentActivity activity) {
        return (WebView) fragment(activity).getView().findViewById(R.id.commonWebview);
    }

    private static void saveExpiredToken(String token) throws InterruptedException {
        // A validity of 1 ms plus a 10 ms sleep makes the token already expired when the app reads
        // it.
        new SharePrefrenceCache().save(KEY, token, 1);
        Thread.sleep(10);
    }

    /**
     * The ride screen must load RIDE_URL with an Authorization header of Bearer and the token, for
     * example Bearer valid1.
     */
    private static void assertRideScreen(FragmentActivity activity, String token) {
        assertTrue(fragment(activity) instanceof UberWebRideFragment);
        ShadowWebView web = shadowOf(webView(activity));
        assertEquals(ZenterexUtils.RIDE_URL, web.getLastLoadedUrl());
        assertEquals("Bearer " + token, web.getLastAdditionalHttpHeaders().get("Authorization"));
    }

    @Test
    public void withoutTokenTheGuideOpensTheAuthorizePage() throws Exception {
        FragmentActivity web = guideThenWebScreen();
        assertTrue(fragment(web) instanceof WebAuthorizeFragment);
        // With no token saved, the first page loaded is the authorize URL with client id, token
        // response type and redirect uri. Mixed content is never allowed in this web view.
        assertEquals("https://login.uber.com/oauth/v2/authorize?client_id=YOUR_CLIENT_ID&response_type=token"
                + "&redirect_uri=https://redirect.example", shadowOf(webView(web)).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView(web).getSettings().getMixedContentMode());
    }

    @Test
    public void unknownSubfragmentClosesTheWebScreen() throws Exception {
        // A subfragment value the web screen does not know makes it finish at once.
        WebActivity.openActivity(RuntimeEnvironment.getApplication(), Uri.parse("zenterex://web?subfragment=OTHER"), null);
        assertTrue(TestSupport.start(TestSupport.waitForStartedActivity()).isFinishing());
    }

    @Test
    public void authorizeRedirectWithTokenSavesItAndOpensTheRideScreen() throws Exception {
        ZenterexUtils.goToAuthorizeFragment();
        FragmentActivity authorize = TestSupport.start(TestSupport.waitForStartedActivity());
        WebView webView = webView(authorize);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // A redirect without access_token is still intercepted but saves nothing, starts nothing
        // and keeps the screen open.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://redirect.example#state=1"));
        assertNull(new SharePrefrenceCache().loadWithModel(KEY));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(authorize.isFinishing());

        // With access_token, expires_in and refresh_token in the fragment, both tokens are saved.
        // expires_in in seconds becomes a period in milliseconds: 3600 gives 3600000.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://redirect.example#access_token=tok1&expires_in=3600&refresh_token=r1"));
        assertEquals("tok1", ZenteRexDataCacheManager.getInstance().getToken());
        assertEquals("r1", new SharePrefrenceCache().load(ZenteRexDataCacheManager.KEY_UBER_LITE_REFRESH_TOKEN));
        assertEquals(3600000, new SharePrefrenceCache().loadWithModel(KEY).getDataVaildPeriod());
        // The authorize screen finishes, and the ride screen it started gets the new token.
        assertTrue(authorize.isFinishing());
        assertRideScreen(TestSupport.<FragmentActivity>start(TestSupport.waitForStartedActivity()), "tok1");
    }

    @Test
    public void validTokenOpensTheRideScreenWithIt() throws Exception {
        // A period of 3600000 ms keeps the token valid for the whole run, so no refresh is
        // attempted.
        ZenteRexDataCacheManager.getInstance().saveToken("valid1", 3600000);
        assertRideScreen(guideThenWebScreen(), "valid1");
    }

    @Test
    public void expiredTokenIsRefreshedAndAFailedRefreshLeavesNoToken() throws Exception {
        // The server listens on port 443 with the keystore named by the stubs.keystore system
        // property. It answers with expires_in 7200, checked below as 7200000 ms.
        TokenServer tokenServer = new TokenServer(System.getProperty("stubs.keystore"), 443, 7200);
        try {
            saveExpiredToken("old1");
            ZenteRexDataCacheManager.getInstance().saveRefreshToken("r1");
            FragmentActivity ride = guideThenWebScreen();
            // The app sent the saved refresh token r1, and both the refresh and access tokens were
            // replaced by the server's answer.
            assertEquals("[r1]", tokenServer.received.toString());
            assertNotEquals("r1", new SharePrefrenceCache().load(ZenteRexDataCacheManager.KEY_UBER_LITE_REFRESH_TOKEN));
            SharePrefrenceCache.DataModel refreshed = new SharePrefrenceCache().loadWithModel(KEY);
            assertNotEquals("old1", refreshed.getData());
            assertEquals(7200000, refreshed.getDataVaildPeriod());
            assertRideScreen(ride, refreshed.getData());
        } finally {
            tokenServer.stop();
        }

        // With the server stopped the refresh cannot succeed. The expired token is then cleared
        // from the cache and the manager, and the authorize page opens instead.
        saveExpiredToken("old2");
        FragmentActivity authorize = guideThenWebScreen();
        assertTrue(fragment(authorize) instanceof WebAuthorizeFragment);
        assertNull(new SharePrefrenceCache().loadWithModel(KEY));
        assertNull(ZenteRexDataCacheManager.getInstance().getToken());
    }

    /** Robolectric's WebView keeps a history but answers no canGoBackOrForward: this reads it. */
    @Implements(WebView.class)
    public static class ShadowHistoryWebView extends ShadowWebView {
        @Implementation
        protected boolean canGoBackOrForward(int steps) {
            // Only one step back is answered, from the shadow's canGoBack flag. Any other step
            // count gives false.
            return steps == -1 && canGoBack();
        }
    }

    @Test
    @Config(shadows = ShadowHistoryWebView.class)
    public void backGoesBackInHistoryElseLeavesAndLocationPromptOffersSettings() throws Exception {
        ZenterexUtils.goToAuthorizeFragment();
        FragmentActivity web = TestSupport.start(TestSupport.waitForStartedActivity());
        WebView webView = webView(web);

        LocationManager locationManager = (LocationManager) web.getSystemService(Context.LOCATION_SERVICE);
        // Both providers are off, so the prompt offers the location settings.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        final Boolean[] allowed = new Boolean[1];
        shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://login.uber.com",
                new GeolocationPermissions.Callback() {
                    @Override
                    public void invoke(String origin, boolean allow, boolean retain) {
                        allowed[0] = allow;
                    }
                });
        // The callback stays untouched until the user answers the dialog.
        assertNull(allowed[0]);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Allow", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Allow grants the permission once the main looper runs the click and, with location off,
        // opens the system location settings.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(allowed[0]);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

        // With history, back goes back once in the web view and is consumed. Without history, back
        // is not consumed and the screen finishes.
        shadowOf(webView).setCanGoBack(true);
        assertTrue(fragment(web).onBackPressed());
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(web.isFinishing());
        shadowOf(webView).setCanGoBack(false);
        assertFalse(fragment(web).onBackPressed());
        assertTrue(web.isFinishing());
    }
}
