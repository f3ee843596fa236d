/*
 * Builds and caches the WaCacheConfig for a category and an optional operation strategy.
 * updateCacheConfig looks the config up in the WaCache under a key from genConfigKey. On a miss,
 * it has the strategy and WaSystemDataHelper fill key-to-value maps, sorts each map's keys into
 * main, background and sync lists by value, and hands the lists to three WaConfigItem objects.
 * System lists are computed once and held in static arrays shared by every later config. Only
 * non-empty items are attached before the result is stored back in the cache.
 */
package com.wa.base.wa.cache;

import android.util.Log;

import com.wa.base.wa.config.WaConfigItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

public class WaCacheCreater {
	/**
	 * Split system key lists, filled on the first updateCacheConfig miss and reused afterwards;
	 * once set they are not rebuilt, so later changes in the system strategy are not picked up.
	 */
	private static String[] gSystemMainThreadHeadConfig = null;
	private static String[] gSystemBackgroundThreadHeadConfig = null;
	private static String[] gSystemSyncThreadHeadConfig = null;
	private static String[] gSystemMainThreadBodyConfig = null;
	private static String[] gSystemBackgroundThreadBodyConfig = null;
	private static String[] gSystemSyncThreadBodyConfig = null;
	
	/**
	 * Category "a" with strategy class x.S gives "a#x.S", and no strategy gives plain "a"; all
	 * instances of one strategy class share a key, and an anonymous class, whose canonical name is
	 * null, gives "a#null".
	 */
	private static String genConfigKey(String category, WaOperStrategyInterface waThreadStrategy) {
		if (waThreadStrategy != null) {
			String className = waThreadStrategy.getClass().getCanonicalName();
			category += ("#" + className);
		}
		return category;
	}
	
	public static WaCacheInterface create(String category) {
		return new WaCache(category);
	}

	/**
	 * 获取category对应的WaCacheConfig，不存在时按策略创建并缓存。
	 */
	public static WaCacheConfig updateCacheConfig(String category, WaCacheInterface appCache,
			WaOperStrategyInterface waThreadStrategy) {
		WaCacheConfig mCacheConfig = null;
		// Logs a stack trace and returns null when appCache is not a WaCache (null included) or
		// category is null.
		if (!(appCache instanceof WaCache)) {
			Log.e("gzm_wa_WaCacheCreater", "", new Throwable());
		} else if (category == null) {
			Log.e("gzm_wa_WaCacheCreater", "", new Throwable());
		} else {
			WaCache cache = (WaCache) appCache;
			String key = genConfigKey(category, waThreadStrategy);
			mCacheConfig = cache.getWaCacheConfig(key);
			// On a hit the cached config is returned as is, so the strategy methods run only on
			// the first lookup of each key in this cache.
			if (mCacheConfig == null) {
				HashMap<String, Integer> headStrategyOper = null;
				HashMap<String, Integer> bodyStrategyOper = null;
				
				// 初始化自定义策略，body的map同时包含head和body策略，发生冲突时，后面的覆盖前面的。
				if (waThreadStrategy != null) {
					headStrategyOper = new HashMap<String, Integer>();
					waThreadStrategy.initHeadOperationsStrategy(headStrategyOper);
					bodyStrategyOper = new HashMap<String, Integer>();
					// Example: a key mapped to 0 by the head strategy and to 2 by the body
					// strategy ends up as 2 here, so its body entry goes to the background thread
					// while its head entry stays on the main thread.
					waThreadStrategy.initHeadOperationsStrategy(bodyStrategyOper);
					waThreadStrategy.initBodyOperationsStrategy(bodyStrategyOper);
				}
				
				HashMap<String, Integer> service_headStrategyOper = null;
				HashMap<String, Integer> service_bodyStrategyOper = null;
				
				// 初始化系统策略，body的map同时包含head和body策略
				service_headStrategyOper = new HashMap<String, Integer>();
				WaSystemDataHelper.getInstance().initHeadOperationsStrategy(service_headStrategyOper);
				service_bodyStrategyOper = new HashMap<String, Integer>();
				WaSystemDataHelper.getInstance().initHeadOperationsStrategy(service_bodyStrategyOper);
				WaSystemDataHelper.getInstance().initBodyOperationsStrategy(service_bodyStrategyOper);
				
				WaConfigItem mMainThreadJobConfig = new WaConfigItem();
				WaConfigItem mBackgroundThreadJobConfig = new WaConfigItem();
				WaConfigItem mSyncThreadJobConfig = new WaConfigItem();
				
				// 策略值：0为主线程，2为后台线程，其他为sync线程
				String[] retStr = new String[] {};
				if (headStrategyOper != null) {
					ArrayList<String> mMainJobList = new ArrayList<String>();
					ArrayList<String> mBackgroundJobList = new ArrayList<String>();
					ArrayList<String> mSycnJobList = new ArrayList<String>();
					Set<Entry<String, Integer>> headOperaSet = headStrategyOper
							.entrySet();
					Iterator<Entry<String, Integer>> headIterator = headOperaSet.iterator();
					while (headIterator.hasNext()) {
						Entry<String, Integer> entry = headIterator.next();
						// The Integer is unboxed for each comparison, so any value besides 0 or 2,
						// e.g. 1 or 5, sends the key to the sync list.
						if (entry.getValue() == 0) {
							mMainJobList.add(entry.getKey());
						} else if (entry.getValue() == 2) {
							mBackgroundJobList.add(entry.getKey());
						} else {
							mSycnJobList.add(entry.getKey());
						}
					}
					mMainThreadJobConfig.buildHeadConfig(mMainJobList
							.toArray(retStr));
					mBackgroundThreadJobConfig.buildHeadConfig(mBackgroundJobList
							.toArray(retStr));
					mSyncThreadJobConfig.buildHeadConfig(mSycnJobList
							.toArray(retStr));
				}
				if (bodyStrategyOper != null) {
					ArrayList<String> mMainJobList = new ArrayList<String>();
					ArrayList<String> mBackgroundJobList = new ArrayList<String>();
					ArrayList<String> mSycnJobList = new ArrayList<String>();
					Set<Entry<String, Integer>> bodyOperaSet = bodyStrategyOper
							.entrySet();
					Iterator<Entry<String, Integer>> bodyIterator = bodyOperaSet
							.iterator();
					while (bodyIterator.hasNext()) {
						Entry<String, Integer> entry = bodyIterator.next();
						if (entry.getValue() == 0) {
							mMainJobList.add(entry.getKey());
						} else if (entry.getValue() == 2) {
							mBackgroundJobList.add(entry.getKey());
						} else {
							mSycnJobList.add(entry.getKey());
						}
					}
					mMainThreadJobConfig.buildBodyConfig(mMainJobList
							.toArray(retStr));
					mBackgroundThreadJobConfig.buildBodyConfig(mBackgroundJobList
							.toArray(retStr));
					mSyncThreadJobConfig.buildBodyConfig(mSycnJobList
							.toArray(retStr));
				}
				
				if (service_headStrategyOper != null) {
					// Runs only while one of the three head arrays is still null; toArray never
					// returns null, so after the first build this branch is skipped.
					if (gSystemMainThreadHeadConfig == null
							|| gSystemBackgroundThreadHeadConfig == null
							|| gSystemSyncThreadHeadConfig == null) {
						ArrayList<String> mMainJobList = new ArrayList<String>();
						ArrayList<String> mBackgroundJobList = new ArrayList<String>();
						ArrayList<String> mSycnJobList = new ArrayList<String>();
						Set<Entry<String, Integer>> headOperaSet = service_headStrategyOper
								.entrySet();
						Iterator<Entry<String, Integer>> headIterator = headOperaSet.iterator();
						while (headIterator.hasNext()) {
							Entry<String, Integer> entry = headIterator.next();
							if (entry.getValue() == 0) {
								mMainJobList.add(entry.getKey());
							} else if (entry.getValue() == 2) {
								mBackgroundJobList.add(entry.getKey());
							} else {
								mSycnJobList.add(entry.getKey());
							}
						}
						
						gSystemMainThreadHeadConfig = mMainJobList.toArray(retStr);
						gSystemBackgroundThreadHeadConfig = mBackgroundJobList.toArray(retStr);
						gSystemSyncThreadHeadConfig = mSycnJobList.toArray(retStr);
					}
					// Every new WaConfigItem is handed the same static array objects, shared
					// across categories and strategies.
					mMainThreadJobConfig.buildSystemHeadConfig(gSystemMainThreadHeadConfig);
					mBackgroundThreadJobConfig.buildSystemHeadConfig(gSystemBackgroundThreadHeadConfig);
					mSyncThreadJobConfig.buildSystemHeadConfig(gSystemSyncThreadHeadConfig);
				}
				if (service_bodyStrategyOper != null) {
					if (gSystemMainThreadBodyConfig == null
							|| gSystemBackgroundThreadBodyConfig == null
							|| gSystemSyncThreadBodyConfig == null) {
						ArrayList<String> mMainJobList = new ArrayList<String>();
						ArrayList<String> mBackgroundJobList = new ArrayList<String>();
						ArrayList<String> mSycnJobList = new ArrayList<String>();
						Set<Entry<String, Integer>> bodyOperaSet = service_bodyStrategyOper
								.entrySet();
						Iterator<Entry<String, Integer>> bodyIterator = bodyOperaSet.iterator();
						while (bodyIterator.hasNext()) {
							Entry<String, Integer> entry = bodyIterator.next();
							if (entry.getValue() == 0) {
								mMainJobList.add(entry.getKey());
							} else if (entry.getValue() == 2) {
								mBackgroundJobList.add(entry.getKey());
							} else {
								mSycnJobList.add(entry.getKey());
							}
						}
						
						gSystemMainThreadBodyConfig = mMainJobList.toArray(retStr);
						gSystemBackgroundThreadBodyConfig = mBackgroundJobList.toArray(retStr);
						gSystemSyncThreadBodyConfig = mSycnJobList.toArray(retStr);
					}
					mMainThreadJobConfig.buildSystemBodyConfig(gSystemMainThreadBodyConfig);
					mBackgroundThreadJobConfig.buildSystemBodyConfig(gSystemBackgroundThreadBodyConfig);
					mSyncThreadJobConfig.buildSystemBodyConfig(gSystemSyncThreadBodyConfig);
				}
				// The stored config keeps only the category, not the strategy-derived key, so
				// configs built for different strategies of one category report the same
				// getCategory().
				mCacheConfig = new WaCacheConfig(category);
				// Empty items are not attached, so their slots stay null and
				// WaCacheConfig.isEmpty() can report a config with no jobs.
				if (!mMainThreadJobConfig.isEmpty()) {
					mCacheConfig.setMainThreadJobConfig(mMainThreadJobConfig);
				}
				if (!mBackgroundThreadJobConfig.isEmpty()) {
					mCacheConfig.setBackgroundThreadJobConfig(mBackgroundThreadJobConfig);
				}
				if (!mSyncThreadJobConfig.isEmpty()) {
					mCacheConfig.setSyncThreadJobConfig(mSyncThreadJobConfig);
				}

				// Stored under the combined key, so the next call with the same category and
				// strategy class hits the lookup above.
				cache.initWaCacheConfig(key, mCacheConfig);
			}
		}
		return mCacheConfig;
	}
}
