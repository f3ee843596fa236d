/*
 * Hosts one web fragment chosen by the subfragment query parameter of the intent's data URI.
 * openActivity starts the activity in a new task with the URI and any extras. onCreate and
 * onNewIntent both pass their intent to handleIntent. handleIntent builds the fragment, copies
 * every extra into its arguments and swaps it into the root container. When no fragment matches
 * and none exists yet, the activity finishes instead.
 */
package com.zenterex.nineapps.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zenterex.nineapps.R;
import com.zenterex.nineapps.fragment.BaseWebFragment;
import com.zenterex.nineapps.fragment.UberWebRideFragment;
import com.zenterex.nineapps.fragment.WebAuthorizeFragment;
import com.zenterex.nineapps.utils.Utils;

/**
 * web view activity entry
 */

public class WebActivity extends BaseActivity {

    public static final String SUB_FRAGMENT_WEB_UBER_RIDE="RIDE";
    public static final String SUB_FRAGMENT_WEB_AUTHORIZE="AUTHORIZE";

    /**
     * A null URI starts nothing; FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as the
     * application, start this activity.
     */
    public static void openActivity(Context context,Uri pUri,Bundle pBundle){
        if (pUri==null){
            return;
        }
        Intent activityIntent=new Intent(context,WebActivity.class);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activityIntent.setData(pUri);
        if (pBundle!=null){
            activityIntent.putExtras(pBundle);
        }
        context.startActivity(activityIntent);
    }

    private BaseWebFragment mWebFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.root_empty_layout);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent pIntent){
        // When isUriEmpty is true, the query lookup and fragment choice are skipped entirely.
        Uri uri=pIntent.getData();
        if(!Utils.isUriEmpty(uri)){
            // subfragment is matched case-insensitively against RIDE and AUTHORIZE; any other
            // value leaves mWebFragment as it was, and with none yet the activity finishes.
            String subFragment=uri.getQueryParameter("subfragment");
            //build fragment
            if(SUB_FRAGMENT_WEB_AUTHORIZE.equalsIgnoreCase(subFragment)){
                mWebFragment=WebAuthorizeFragment.newInstance();
            }else if(SUB_FRAGMENT_WEB_UBER_RIDE.equalsIgnoreCase(subFragment)){
                mWebFragment=UberWebRideFragment.newInstance();
            }
        }
        if(mWebFragment==null){
            finish();
            return;
        }
        // A fresh Bundle on each call, so extras from an earlier intent are not carried into the
        // next fragment's arguments.
        Bundle arguments = new Bundle();
        //put intent extra
        if(pIntent!=null&&pIntent.getExtras()!=null){
            Bundle intentBundles = pIntent.getExtras();
            arguments.putAll(intentBundles);
        }
        mWebFragment.setArguments(arguments);
        // replace removes whatever fragment sits in root_container, so only one web fragment is
        // shown at a time.
        getSupportFragmentManager().beginTransaction().replace(R.id.root_container, mWebFragment).commit();
    }
}
