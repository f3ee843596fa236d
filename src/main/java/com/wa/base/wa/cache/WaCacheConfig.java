/*
 * Holds one category's field keys split into main-thread, background-thread and sync-thread
 * WaConfigItem slots, and produces filtered copies of them for a report. filterConfig builds the
 * set of wanted keys from the caller's keys, the global auto keys and the forced system keys. It
 * then clones the source and nulls every configured key not in that set, marking a slot empty when
 * nothing survives. A slot left null counts as absent, and isEmpty checks that across all three.
 */
package com.wa.base.wa.cache;

import com.wa.base.wa.config.WaConfig;
import com.wa.base.wa.config.WaConfigItem;

import java.util.Collection;
import java.util.HashSet;

public class WaCacheConfig implements Cloneable {

	/**
	 * Each slot may be null, meaning that thread has no job; WaCacheCreater sets a slot only when
	 * its item is not empty.
	 */
	private WaConfigItem mMainThreadJobConfig;
	private WaConfigItem mBackgroundThreadJobConfig;
	private WaConfigItem mSyncThreadJobConfig;

	private String mCategory;

	public WaCacheConfig(String category) {
		mCategory = category;
	}

	/**
	 * 创建WaCacheConfig的副本，并将各线程配置中不在keys、自动上报key及强制系统key中的字段置为空。
	 */
	public static WaCacheConfig filterConfig(WaCacheConfig srcCacheConfig,
			WaConfig globalConfig, boolean isUploadNow, WaBody waBody, String... keys) {
		// Stays null when globalConfig is null, so a missing global config yields null rather than
		// an unfiltered copy.
		WaCacheConfig cacheInfo = null;
		if (globalConfig != null) {
			if (keys == null) {
				keys = new String[] {};
			}
			HashSet<String> keySet = new HashSet<String>(keys.length);
			for (String item : keys) {
				keySet.add(item);
			}
			// 计算自动上报的key
			Collection<String> autoKeys = globalConfig.getAutoWaKeys();
			if (autoKeys != null) {
				keySet.addAll(autoKeys);
			}
			// Forced keys are counted here with duplicates while keySet removes them, so a set
			// size at or under len is taken below to mean that nothing besides forced keys was
			// asked for.
			int len = 0;
			String[] forceSystemHead = WaConfigItem.getForceSystemHead();
			if (forceSystemHead != null) {
				for (String item : forceSystemHead) {
					keySet.add(item);
				}
				len += forceSystemHead.length;
			}
			// With isUploadNow both the aggregate and the plain system body keys are added;
			// otherwise pseudo-key mode adds only the aggregate keys, and any other case,
			// including a null waBody, adds only the plain ones.
			if (isUploadNow || (waBody != null && waBody.isPesudoKeyMode())) {
				String[] forceSystemAggBody = WaConfigItem.getForceSystemAggBody();
				if (forceSystemAggBody != null) {
					for (String item : forceSystemAggBody) {
						keySet.add(item);
					}
					len += forceSystemAggBody.length;
				}
			}
			if (isUploadNow || (waBody == null || (!waBody.isPesudoKeyMode()))) {
				String[] forceSystemBody = WaConfigItem.getForceSystemBody();
				if (forceSystemBody != null) {
					for (String item : forceSystemBody) {
						keySet.add(item);
					}
					len += forceSystemBody.length;
				}
			}
			// Keys already present in an initialized body leave the wanted set, so those
			// configured entries get nulled below.
			if (waBody != null && waBody.isBodyInited()) {
				keySet.removeAll(waBody.getBody().keySet());
			}
			// The early return needs an uninitialized body and tmp body, so it never follows the
			// removal above; e.g. with no caller or auto keys, 3 forced head keys and 2 forced
			// body keys give size 5 <= len 5 and return null.
			if (keySet.size() <= len && waBody != null && !waBody.isBodyInited() && !waBody.isTmpBodyInited()) {
				// 除强制系统key外没有其他key，过滤
				return null;
			}
			// srcCacheConfig must be non-null once globalConfig is non-null.
			cacheInfo = srcCacheConfig.clone();
			for (WaConfigItem lst : new WaConfigItem[] { cacheInfo.mMainThreadJobConfig,
					cacheInfo.mBackgroundThreadJobConfig, cacheInfo.mSyncThreadJobConfig }) {
				if (lst != null) {
					boolean isEmpty = true;
					for (String[] configs : (new String[][] { lst.getHeadConfig(), lst.getBodyConfig(),
							lst.getSystemHeadConfig(), lst.getSystemBodyConfig() })) {
						if (configs != null) {
							// Filtered entries are set to null rather than removed, so each array
							// keeps its length and positions.
							for (int i = 0 ; i < configs.length; i++) {
								if (!keySet.contains(configs[i])) {
									configs[i] = null;
								} else {
									isEmpty = false;
								}
							}
						}
					}
					// A slot whose four arrays are all null or fully filtered is marked empty but
					// stays in place, so isEmpty() on the copy still sees it as set.
					if (isEmpty) {
						lst.setEmpty();
					}
				}
			}
		}
		return cacheInfo;
	}

	/**
	 * 判断WaCacheConfig类中的主线程，后台线程和sync线程的配置是否都为空
	 * 
	 * @return true，WaCacheConfig没意义，false， WaCacheConfig有意义
	 */
	public boolean isEmpty() {
		return (mMainThreadJobConfig == null
				&& mBackgroundThreadJobConfig == null && mSyncThreadJobConfig == null);
	}

	/**
	 * @return the mMainThreadJobConfig
	 */
	public WaConfigItem getMainThreadJobConfig() {
		return mMainThreadJobConfig;
	}

	/**
	 * @param mainThreadJobConfig
	 *            the mMainThreadJobConfig to set
	 */
	public void setMainThreadJobConfig(WaConfigItem mainThreadJobConfig) {
		this.mMainThreadJobConfig = mainThreadJobConfig;
	}

	/**
	 * @return the mBackgroundThreadJobConfig
	 */
	public WaConfigItem getBackgroundThreadJobConfig() {
		return mBackgroundThreadJobConfig;
	}

	/**
	 * @param cacheThreadJobConfig
	 *            the mBackgroundThreadJobConfig to set
	 */
	public void setBackgroundThreadJobConfig(WaConfigItem cacheThreadJobConfig) {
		this.mBackgroundThreadJobConfig = cacheThreadJobConfig;
	}

	/**
	 * @return the mSyncThreadJobConfig
	 */
	public WaConfigItem getSyncThreadJobConfig() {
		return mSyncThreadJobConfig;
	}

	/**
	 * @param syncThreadJobConfig
	 *            the mSyncThreadJobConfig to set
	 */
	public void setSyncThreadJobConfig(WaConfigItem syncThreadJobConfig) {
		this.mSyncThreadJobConfig = syncThreadJobConfig;
	}

	/**
	 * 深拷贝各线程的配置。
	 */
	@Override
	protected WaCacheConfig clone() {
		// Keeps the category and copies each non-null slot through WaConfigItem.clone(); null
		// slots stay null.
		WaCacheConfig cacheConfig = new WaCacheConfig(mCategory);
		if (mMainThreadJobConfig != null) {
			cacheConfig.mMainThreadJobConfig = mMainThreadJobConfig.clone();
		}
		if (mBackgroundThreadJobConfig != null) {
			cacheConfig.mBackgroundThreadJobConfig = mBackgroundThreadJobConfig.clone();
		}
		if (mSyncThreadJobConfig != null) {
			cacheConfig.mSyncThreadJobConfig = mSyncThreadJobConfig.clone();
		}
		return cacheConfig;
	}
	
	public String getCategory() {
		return mCategory;
	}

}
