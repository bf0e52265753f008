package cn.com.fentara.android.framework.http.client;

import cn.com.fentara.android.framework.cache.CacheManager;

/**
 * How AsyncHttpClient.get caches a response: where (CacheManager.CACHE_INTERNAL = 1 or
 * CACHE_SDCARD = 2), for how many seconds it stays valid, and whether the network is asked first.
 * Network first: the answer is stored, and a valid stored one is used only when the request
 * fails. Cache first: a valid stored answer is used without asking the network.
 */
public class CacheParams {

	/**
	 * 一天
	 */
	private static final int DEFAULT_EXPIRE = 24 * 60 * 60;

	private final int cacheType;
	private final int expire;
	private final boolean networkFirst;

	/**
	 * Valid for a day.
	 */
	public CacheParams(int cacheType, boolean networkFirst) {
		this(cacheType, DEFAULT_EXPIRE, networkFirst);
	}

	/**
	 * @param expire seconds the stored response stays valid
	 */
	public CacheParams(int cacheType, int expire, boolean networkFirst) {
		this.cacheType = cacheType == CacheManager.CACHE_SDCARD ? CacheManager.CACHE_SDCARD : CacheManager.CACHE_INTERNAL;
		this.expire = expire;
		this.networkFirst = networkFirst;
	}

	int getCacheType() {
		return cacheType;
	}

	int getExpire() {
		return expire;
	}

	boolean isNetworkFirst() {
		return networkFirst;
	}
}
