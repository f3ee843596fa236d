/*
 * Resolves the primary and secondary channel strings. Each is looked up first in the default
 * shared preferences and, when absent, read from the first line of an asset file and then written
 * back, so later calls skip the file. getChannel uses BIDFILE. getSecondChannel parses CHFILE or
 * falls back to a "pub" value read from another package's shared preferences. All lookups go
 * through the application context.
 */
package com.zenterex.nineapps.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.zenterex.nineapps.ZenterexApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ChannelUtils {

    public final static String BIDFILE = "bid.txt";
    public static final String CHANGED_DOWNLOAD_URL = "du.txt";
    public final static String CHFILE = "mch.txt";
    /**
     * A missing or empty asset gives "" without saving it, so the file is read again on the next
     * call.
     */
    public static String getChannel(){
        String channel = getChannelFromPreference(ZenterexApplication.getContext(), "bidValue");
        if(channel==null){
            String bid = getConfigByFile(ZenterexApplication.getContext(), BIDFILE);
            if (!TextUtils.isEmpty(bid)) {
                channel = bid;
                setChannelPreference(ZenterexApplication.getContext(), "bidValue", channel);
            } else {
                channel = "";
            }
        }
        return channel;
    }

    public static String getSecondChannel(){
        String secondchannel = getChannelFromPreference(ZenterexApplication.getContext(), "chValue");
        if(secondchannel==null){
            String mCh= getConfigByFile(ZenterexApplication.getContext(), CHFILE);
            // The line must start with "$ch", and the value is everything after the first "=":
            // "$ch=abc" gives "abc". Without an "=", indexOf returns -1 and the whole line is
            // kept.
            if (!TextUtils.isEmpty(mCh) && mCh.startsWith("$ch")) {
                int ch= mCh.indexOf("=");
                String parsedCH=mCh.substring(ch+1,mCh.length());
                secondchannel=parsedCH;
                setChannelPreference(ZenterexApplication.getContext(), "chValue", secondchannel);
            }
            else{
                // The fallback is saved even when it is "", and getString then returns "" rather
                // than null, so later calls return "" without retrying.
                secondchannel=getApptransferPub(ZenterexApplication.getContext());
                setChannelPreference(ZenterexApplication.getContext(), "chValue", secondchannel);
            }
        }

        return secondchannel;
    }

    /**
     * Returns only the first line of the asset, or null when the context is null, the asset cannot
     * be opened or the file is empty. All three streams are closed in the finally block whatever
     * the outcome.
     */
    public static String getConfigByFile(Context context,String filename) {
        if (context == null) {
            return null;
        }
        AssetManager assets = context.getAssets();
        InputStream channel = null;
        InputStreamReader is = null;
        BufferedReader reader = null;
        String value = null;
        try {
            channel = assets.open(filename);
            is = new InputStreamReader(channel);
            reader = new BufferedReader(is, 64);
            value = reader.readLine();
            channel.close();
        } catch (IOException e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException e) {
                }
            }
        }
        return value;
    }


    private static String getChannelFromPreference(Context context,String paramName) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getString(paramName, null);
    }

    private static void setChannelPreference(Context context,String paramName,String chValue){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = settings.edit();
        ed.putString(paramName, chValue);
        // commit writes synchronously, so the value is on disk before the getter returns it.
        ed.commit();
    }

    /**
     * 读取 com.uc.appjunction 共享配置中的 pub 值
     * @param context
     * @return
     */
    private static String getApptransferPub(Context context) {
        // Stays "" when the package context cannot be created or its preferences hold no "pub"
        // key.
        String pub = "";
        Context ctx = null;
        try {
            ctx = context.createPackageContext("com.uc.appjunction",
                    Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (ctx != null) {
            SharedPreferences pref = ctx.getSharedPreferences(
                    "9apps", Context.MODE_PRIVATE);
            pub = pref.getString("pub", "");
        }
        return pub;
    }
}
