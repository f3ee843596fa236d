/*
 * Sets the static application instance first, so getContext works for everything that runs later
 * in onCreate. It then gives the stats adapter its implementation before the two stats calls that
 * follow it.
 */
package com.zenterex.nineapps;

import android.app.Application;
import android.content.Context;

import com.wa.base.wa.adapter.WaApplication;
import com.zenterex.nineapps.base.ZenteRexDataCacheManager;
import com.zenterex.nineapps.wa.WaApplicationImpl;
import com.zenterex.nineapps.wa.WaPerformance;
import com.zenterex.nineapps.wa.WaUtils;

/**
 * application entry: starts the stats, records app start and daily active, asks for the ad id
 */
public class ZenterexApplication extends Application {
    private static ZenterexApplication mApplication;

    public static Context getContext() {
        return mApplication;
    }

    public static ZenterexApplication getApplication() {
        return mApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mApplication = this;
        WaApplication.initImpl(this, new WaApplicationImpl());
        WaPerformance.waStatAppStart();
        WaUtils.waStatActiveUser();
        ZenteRexDataCacheManager.getInstance().getAdIdFromGooleService();
    }
}
