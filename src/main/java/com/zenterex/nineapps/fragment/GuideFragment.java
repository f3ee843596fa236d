/*
 * Shows a splash layout, then after TIME_INTERVAL ms asks ZenteRexDataCacheManager for a token
 * with refresh. An empty token leads to the authorize screen and any other token to the ride
 * screen with that token; after either, the host activity is finished. The delayed message is sent
 * in onActivityCreated and removed in onDestroy, so leaving the screen first cancels the
 * navigation.
 */
package com.zenterex.nineapps.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenterex.nineapps.LogUtils;
import com.zenterex.nineapps.R;
import com.zenterex.nineapps.ZenterexUtils;
import com.zenterex.nineapps.base.ZenteRexDataCacheManager;

import java.lang.ref.WeakReference;

public class GuideFragment extends Fragment {


    public static GuideFragment newInstance() {
        GuideFragment fragment = new GuideFragment();
        return fragment;
    }

    public static final int TIME_INTERVAL = 1500; // delay in milliseconds before leaving the guide screen
    private Handler mHandler;

    @Override
    public void onActivityCreated(Bundle b) {
        super.onActivityCreated(b);
        mHandler = new TimerHandler(getActivity());
        mHandler.sendMessageDelayed(Message.obtain(), TIME_INTERVAL);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops the delayed message if the fragment is destroyed before the interval ends, so no
        // token request or navigation happens afterward.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Static and holding the activity only weakly, so the pending delayed message keeps neither
     * the fragment nor the activity alive.
     */
    private static final class TimerHandler extends Handler {

        private final WeakReference<FragmentActivity> mActivity;

        public TimerHandler(FragmentActivity activity) {
            mActivity = new WeakReference<FragmentActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Navigation happens inside the token callback, not when the message arrives, so the
            // screen changes only once the token result is back.
            ZenteRexDataCacheManager.getInstance().getTokenWithRefresh(new ZenteRexDataCacheManager.OnSynTokenImpl() {
                @Override
                public void onSynTokenComplete(String token) {
                    if( TextUtils.isEmpty(token) ){
                        ZenterexUtils.goToAuthorizeFragment();
                        LogUtils.i(" goToAuthorizeFragment");
                    }else{
                        ZenterexUtils.goToRideFragment(token);
                        LogUtils.i(" goToRideFragment");
                    }
                    // The activity may have been collected while the token was pending; then
                    // navigation still happens and only finish is skipped.
                    if (null != mActivity) {
                        FragmentActivity activity = mActivity.get();
                        if (null != activity)
                            activity.finish();
                    }

                }
            });

        }
    }

}
