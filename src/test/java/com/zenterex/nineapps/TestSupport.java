/*
 * Keeps tests in step with the app. waitForWa posts a marker to the WA looper and waits for it.
 * waitForStartedActivity pumps the main looper until an intent is recorded, and start launches
 * that intent as a Robolectric activity, so callers pair the last two.
 */
package com.zenterex.nineapps;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.wa.base.wa.thread.WaThreadHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Waits for the app's own threads, and starts activities from the intents the app builds.
 */
public final class TestSupport {
    /** Returns once the WA thread has run what was posted to it before. */
    public static void waitForWa() throws InterruptedException {
        // The latch is counted down on the WA thread after tasks posted earlier have run. The 60 s
        // wait fails through assertTrue instead of hanging.
        final CountDownLatch done = new CountDownLatch(1);
        new Handler(WaThreadHelper.getWaLooper()).post(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(60, TimeUnit.SECONDS));
    }

    /** Idles the main looper until the app starts an activity; null after 20 s. */
    public static Intent waitForStartedActivity() throws InterruptedException {
        // The 20 ms sleep between idles gives the app's other threads time to post results to the
        // main looper.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        return null;
    }

    /** Creates, starts and resumes the activity the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's component name. A null intent, as after a timed-out
        // wait, ends in a NullPointerException.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
