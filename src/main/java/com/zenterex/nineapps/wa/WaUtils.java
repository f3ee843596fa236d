/*
 * Entry points for sending analytics events. Events can be sent directly, packed into a Bundle so
 * they can be sent later via waStatByBundle, or sent from a flat map of fields. The Bundle keys
 * written in createWaStatBundle must match the ones read in waStatByBundle.
 */
package com.zenterex.nineapps.wa;

import android.os.Bundle;
import android.text.TextUtils;

import com.wa.base.wa.WaBodyBuilder;
import com.wa.base.wa.WaEntry;

import java.util.HashMap;

public class WaUtils {

    // 日活
    public static void waStatActiveUser() {
        WaEntry.statEv(
                "forced",
                WaBodyBuilder
                        .newInstance()
                        .buildEventCategory(Wa9AppsParams.CATEGORY_CORE_UV)
                        .buildEventAction(Wa9AppsParams.ACTION_APP_ACTIVE)
        );
    }

    /**
     * Stores the category under "ct", the event category under "ev_ct" and the action under
     * "ev_ac", which are the keys waStatByBundle reads back.
     */
    public static Bundle createWaStatBundle(String categroy, String eventCateGroy, String eventAction, HashMap<String, String> customkeyValue) {
        Bundle waBundle = new Bundle();
        waBundle.putString("ct", categroy);
        waBundle.putString("ev_ct", eventCateGroy);
        waBundle.putString("ev_ac", eventAction);
        waBundle.putSerializable(WaConstants.KEY_CUSTOM_KEYVALUE, customkeyValue);
        return waBundle;
    }

    public static void waStatByBundle(Bundle waBundle) {
        String Categroy = waBundle.getString("ct");
        String eventCateGroy = waBundle.getString("ev_ct");
        String eventAction = waBundle.getString("ev_ac");
        // An unchecked cast. If nothing is stored under the key, getSerializable returns null and
        // that null is passed to build.
        HashMap<String, String> customkeyValue = (HashMap<String, String>) waBundle.getSerializable(WaConstants.KEY_CUSTOM_KEYVALUE);
        WaEntry.statEv(Categroy, WaBodyBuilder.newInstance()
                .buildEventCategory(eventCateGroy)
                .buildEventAction(eventAction)
                .build(customkeyValue));
    }
    /**
     * Takes the category from the map's "ct" entry. The whole map, including "ct" itself, is then
     * sent as the event body.
     */
    public static void waStatByHashMap(HashMap<String, String> waHashMap){
        String category = waHashMap.get("ct");
        waStatByHashMap(category, waHashMap);
    }
    public static void waStatByHashMap(String category, HashMap<String, String> waHashMap){
        // A null or empty category drops the event silently, with nothing logged or sent.
        if (!TextUtils.isEmpty(category))
            WaEntry.statEv(category, WaBodyBuilder.newInstance().build(waHashMap));
    }
}
