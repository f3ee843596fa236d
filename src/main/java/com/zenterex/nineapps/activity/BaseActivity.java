package com.zenterex.nineapps.activity;

import android.support.v4.app.FragmentActivity;

import com.wa.base.wa.WaEntry;

/**
 * Reports lifecycle to WaEntry: 1 after resume, 2 before pause, 4 before destroy.
 */
public abstract class BaseActivity extends FragmentActivity {
    @Override
    protected void onDestroy() {
        WaEntry.handleMsg(4);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        WaEntry.handleMsg(2);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        WaEntry.handleMsg(1);
    }
}
