/*
 * Starts the app under Robolectric and checks three steps in order. The application object is
 * WaApplicationImpl, the advertising id fetched by the app reaches ZenteRexDataCacheManager, and
 * the guide activity shows GuideFragment in its root container.
 */
package com.zenterex.nineapps;

import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.wa.base.wa.adapter.WaApplication;
import com.zenterex.nineapps.activity.GuideActivity;
import com.zenterex.nineapps.base.ZenteRexDataCacheManager;
import com.zenterex.nineapps.fragment.GuideFragment;
import com.zenterex.nineapps.wa.WaApplicationImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void applicationStartsStatsAdIdAndGuide() throws Exception {
        assertTrue(WaApplication.getInstance() instanceof WaApplicationImpl);

        // The test asks for the same id itself. Because the app stores it asynchronously, the loop
        // idles the main looper every 20 ms for up to 20 s until the stored id matches. On timeout
        // the assertion below fails.
        String adId = AdvertisingIdClient.getAdvertisingIdInfo(RuntimeEnvironment.getApplication()).getId();
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
                && !adId.equals(ZenteRexDataCacheManager.getInstance().getGoogleAdid()); Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(adId, ZenteRexDataCacheManager.getInstance().getGoogleAdid());

        // setup runs create, start and resume, so the guide has added its fragment by the time it
        // is looked up.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertTrue(guide.getSupportFragmentManager().findFragmentById(R.id.root_container) instanceof GuideFragment);
    }
}
