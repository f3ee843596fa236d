/*
 * Shows the guide screen: onCreate puts a new GuideFragment into the root container of an empty
 * layout, and each resume records a welcome-page start.
 */
package com.zenterex.nineapps.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zenterex.nineapps.R;
import com.zenterex.nineapps.fragment.GuideFragment;
import com.zenterex.nineapps.wa.WaPerformance;

/**
 * guide activity
 */

public class GuideActivity extends BaseActivity {
    private GuideFragment mGuideFragment;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.root_empty_layout);
        mGuideFragment = GuideFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.root_container, mGuideFragment).commit();
    }

    @Override
    protected void onResume() {
        // Called before super.onResume, so the welcome-page stat is recorded before BaseActivity
        // sends its upload message.
        WaPerformance.waStatWelcomePageStart();
        super.onResume();
    }
}
