package com.wa.base.wa.cache;

import java.util.HashMap;

/**
 * Held values of a body, key -> SumStruct.
 */
public class WaTmpBody extends HashMap<String, SumStruct> {
}
