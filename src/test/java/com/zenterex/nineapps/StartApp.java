/*
 * Launches the app the way the system would and prints each screen. The launcher activity is
 * shown, the guide's 1.5 s delay passes, and the screen it starts is shown too. A log server on
 * port 9081 runs throughout and is stopped in finally, after waitForWa lets the WA thread finish
 * work it already had.
 */
package com.zenterex.nineapps;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;

import stubs.LogServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would, under Robolectric, and prints what each screen shows and what
 * the log server stand-in received. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        LogServer logServer = new LogServer(9081, true);
        try {
            android.app.Application app = RuntimeEnvironment.getApplication();
            System.out.println("application: " + app.getClass().getName());
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            // The launcher activity is the first one in this package matching MAIN and LAUNCHER.
            // get(0) fails if the manifest declares none.
            ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
            Intent intent = launcher.setClassName(app, info.activityInfo.name);
            Activity activity = TestSupport.start(intent);
            show(activity);
            // 1500 ms matches the guide's delay, after which it fires the intent for the next
            // screen.
            shadowOf(Looper.getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS);
            show(TestSupport.<Activity>start(TestSupport.waitForStartedActivity()));
            // Work queued on the WA thread runs while the log server still listens.
            TestSupport.waitForWa();
        } finally {
            logServer.stop();
        }
    }

    /**
     * A missing fragment, view or web view only shortens the output. The cast assumes every screen
     * is a FragmentActivity.
     */
    private static void show(Activity activity) {
        System.out.println("activity: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        Fragment fragment = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.root_container);
        if (fragment != null) {
            System.out.println("  fragment: " + fragment.getClass().getName());
            android.webkit.WebView webView = fragment.getView() == null ? null : (android.webkit.WebView) fragment.getView().findViewById(R.id.commonWebview);
            if (webView != null) {
                ShadowWebView shadow = shadowOf(webView);
                System.out.println("  url loaded: " + shadow.getLastLoadedUrl() + " headers: " + shadow.getLastAdditionalHttpHeaders());
            }
        }
    }
}
