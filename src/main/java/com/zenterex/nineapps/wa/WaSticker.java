/*
 * Reports sticker events under category "sticker_ru" in the "nbusi" stat category. Callers pass
 * one of the action constants, and waStickerClick can also attach extra key-value data.
 */
package com.zenterex.nineapps.wa;

import com.wa.base.wa.WaBodyBuilder;
import com.wa.base.wa.WaEntry;

import java.util.HashMap;

public class WaSticker {

    /**
     * Private, so every event from this class shares this category, and callers choose only the
     * action.
     */
    private final static String EVENT_CATEGORY_STICKER = "sticker_ru";

    public static final String EVENT_ACTION_UPLOAD = "upload";
    public static final String STICKER_EDIT_MARK = "edit_mark";
    public static final String STICKER_EDIT_LABEL = "edit_label";
    public static final String STICKER_EDIT_FRAME = "edit_frame";
    public static final String STICKER_EDIT_CAMERA = "edit_camera";
    public static final String STICKER_EDIT_GALLERY = "edit_gallery";
    public static final String STICKER_EDIT_SUSPEND = "edit_suspend";

    public static final String STICKER_EDIT_EVENTS = "edit_event";
    public static final String STICKER_EDIT_EVENTS_SUBMIT = "edit_event_submit";
    public static final String STICKER_EDIT_EVENTS_SUBMIT_SUCCESS = "edit_event_success";

    /**
     * Sends only category and action; use waStickerClick when extra fields are needed.
     */
    public static void waStickerUpload(String eventAction){
        WaEntry.statEv("nbusi", WaBodyBuilder.newInstance()
                .buildEventCategory(EVENT_CATEGORY_STICKER)
                .buildEventAction(eventAction));
    }

    /**
     * Builds the category and action first, then merges in the optional map before sending.
     */
    public static void waStickerClick(String eventAction,HashMap<String, String> bodyDate){
        WaBodyBuilder waBodyBuilder = WaBodyBuilder.newInstance()
                .buildEventCategory(EVENT_CATEGORY_STICKER)
                .buildEventAction(eventAction);
        // A null map is skipped, so the event still goes out with category and action only.
        if(bodyDate != null)
            waBodyBuilder.build(bodyDate);

        WaEntry.statEv("nbusi", waBodyBuilder);
    }

}
