/*
 * Gives WaEntry the live list where one category's lines wait until they are saved or uploaded.
 */
package com.wa.base.wa.cache;

import java.util.ArrayList;

/**
 * A category's cache: its pending events, one log line each.
 */
public interface WaCacheInterface {
    ArrayList<String> getPendingEvents();
}
