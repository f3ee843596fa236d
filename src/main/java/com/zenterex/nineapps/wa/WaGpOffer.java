/*
 * Sends a single forced-category "gpOffer" event with the given action, which is normally one of
 * the GP_OFFER_ACTION_ constants.
 */
package com.zenterex.nineapps.wa;

import com.wa.base.wa.WaBodyBuilder;
import com.wa.base.wa.WaEntry;

public class WaGpOffer {

    public static final String EVENT_CATEGORY_GP_OFFER = "gpOffer";
    public static final String GP_OFFER_ACTION_LISTENER = "listener";
    public static final String GP_OFFER_ACTION_PRELIST = "prelist";
    public static final String GP_OFFER_ACTION_SUCCESS = "success";
    public static final String GP_OFFER_ACTION_FAIL = "fail";
    public static final String GP_OFFER_ACTION_NATIVE = "native";
    public static final String GP_OFFER_ACTION_OTHER = "other";


    /**
     * The action is passed through unchecked, so any string, including null, goes out as the event
     * action.
     */
    public static void waGpOffer(String action){
            WaEntry.statEv("forced", WaBodyBuilder.newInstance()
                    .buildEventCategory(EVENT_CATEGORY_GP_OFFER)
                    .buildEventAction(action));
    }

}
