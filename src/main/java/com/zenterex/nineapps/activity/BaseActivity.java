package com.zenterex.nineapps.activity;

import android.support.v4.app.FragmentActivity;

import com.wa.base.wa.WaEntry;

/**
 * Reports lifecycle to WaEntry: upload after resume, save before pause and before destroy.
 */
public abstract class BaseActivity extends FragmentActivity {
    @Override
    protected void onDestroy() {
        WaEntry.handleMsg(WaEntry.MSG_SAVE_ON_DESTROY);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        WaEntry.handleMsg(WaEntry.MSG_SAVE_ON_PAUSE);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        WaEntry.handleMsg(WaEntry.MSG_UPLOAD);
    }
}
