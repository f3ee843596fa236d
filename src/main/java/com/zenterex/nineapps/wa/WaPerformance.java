/*
 * Helpers that each send one fixed forced-category event: app start, and the welcome page being
 * visited.
 */
package com.zenterex.nineapps.wa;

import com.wa.base.wa.WaBodyBuilder;
import com.wa.base.wa.WaEntry;

public class WaPerformance {
    public static final String EVENT_CATEGORY_APP = "app";
    public static final String ACTION_START_APP = "start";

    public static final String EVENT_CATEGORY_PAGE = "pageVisit";
    public static final String EVENT_PAGE_WELCOME_START = "welcomePage";

    /**
     * Category "app" with action "start"; the welcome-page helper below uses "pageVisit" with
     * "welcomePage".
     */
    public static void waStatAppStart(){
        WaEntry.statEv("forced", WaBodyBuilder.newInstance()
                .buildEventCategory(EVENT_CATEGORY_APP)
                .buildEventAction(ACTION_START_APP));
    }

    public static void waStatWelcomePageStart(){
        WaEntry.statEv("forced", WaBodyBuilder.newInstance()
                .buildEventCategory(EVENT_CATEGORY_PAGE)
                .buildEventAction(EVENT_PAGE_WELCOME_START));
    }
}
