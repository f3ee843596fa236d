/*
 * Lets a system data source set, for each head or body key, which thread strategy value applies.
 */
package com.wa.base.wa.cache;

import java.util.HashMap;

/**
 * Fills key -> strategy maps: 0 main thread, 2 background thread, any other value sync.
 */
public interface WaOperStrategyInterface {
    void initHeadOperationsStrategy(HashMap<String, Integer> operationsStrategy);
    void initBodyOperationsStrategy(HashMap<String, Integer> operationsStrategy);
}
