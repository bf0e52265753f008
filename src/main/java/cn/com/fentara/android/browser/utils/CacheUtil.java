/*
 * Measures and clears the app's on-disk and in-memory caches, and keeps trimming them in the
 * background. clearAllCache clears the WebView cache on the caller's thread. It then deletes the
 * log, download and offline directories, the CacheManager caches and the image cache on a worker
 * thread, and reports completion through the caller's Handler. getAllCacheSize adds up the same
 * locations and returns the total in megabytes. openCacheClearThread starts an endless
 * once-a-minute cleanup loop.
 */
package cn.com.fentara.android.browser.utils;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.webkit.WebView;

import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.android.bitmap.util.ImageFetcherUtils;
import cn.com.fentara.android.framework.cache.CacheManager;
import cn.com.fentara.common.android.utils.FileUtils;
import cn.com.fentara.common.android.utils.Logs;

public class CacheUtil {
	
	/**
	 * The WebView is created and destroyed on the calling thread only to reach its cache; every
	 * file deletion happens on the worker thread started below.
	 */
	public static void clearAllCache(final Context context,final FragmentManager fragmentManager,final Handler ccHandler){
		WebView mWebView = null;
		if(mWebView == null) {
			mWebView = new WebView(context);
		}
		mWebView.clearCache(true);
		mWebView.destroy();
		// The handler receives a message with what 0 only after every deletion step below has
		// returned, so callers should refresh any displayed size there.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Each directory is deleted only when it exists and really is a directory, so a
				// missing folder is skipped rather than passed to the delete helper.
				if(CacheManager.logDir.exists() && CacheManager.logDir.isDirectory()) {
					FileUtils.deleteDirectory(CacheManager.logDir, false);
				}
				if(CacheManager.downloadDir.exists() && CacheManager.downloadDir.isDirectory()) {
					FileUtils.deleteDirectory(CacheManager.downloadDir, false);
				}
				if(CacheManager.offlineUnZip.exists() && CacheManager.offlineUnZip.isDirectory()) {
					FileUtils.deleteDirectory(CacheManager.offlineUnZip, false);
				}
				if(CacheManager.offlineZip.exists() && CacheManager.offlineZip.isDirectory()) {
					FileUtils.deleteDirectory(CacheManager.offlineZip, false);
				}
				CacheManager.clearAllCache();
				// The image fetcher is obtained with null build params purely to reach its
				// clearImgCache.
				ImageFetcher mImageFecther = ImageFetcherUtils.instanceImageFecher(context, fragmentManager, null);
				mImageFecther.clearImgCache();
				ccHandler.sendEmptyMessage(0);
			}
		}).start();
	}

	/**
	 * Returns the total of internal and SD cache, logs, offline zip/unzip and downloads, converted
	 * to megabytes with one decimal, as a string.
	 */
	public static String getAllCacheSize(Context context) {
		long cacheSize = CacheManager.getUsedCacheSize(CacheManager.CACHE_INTERNAL);
		long logsize = FileUtils.getDirSize(CacheManager.logDir);
		long offlineSize = FileUtils.getDirSize(CacheManager.offlineUnZip)+ FileUtils.getDirSize(CacheManager.offlineZip);
		
		Logs.v("CacheUtil",""+(cacheSize / (1024f * 1024)));	
		long cacheSizeSD = CacheManager.getUsedCacheSize(CacheManager.CACHE_SDCARD);
		long downloadSize = FileUtils.getDirSize(CacheManager.downloadDir);
        Logs.v("CacheUtil",""+(cacheSizeSD / (1024f * 1024)));	
		// The sum is held as a float, so very large totals lose low-order precision before
		// rounding.
		float size = cacheSize + cacheSizeSD + logsize + offlineSize + downloadSize;
		size = (float) (size / (1024.0 * 1024));
		// Example: 3,250,000 bytes gives 3.0994 after the division above, so round(30.994) is 31
		// and the result is 3.1.
		float allCacheSize = Math.round(size * 10) / 10f;// 保留一位小数点
		Logs.d("CacheUtil", "缓存： "+(cacheSize + cacheSizeSD + logsize + offlineSize + downloadSize)+"K");
		Logs.v("CacheUtil", "缓存： "+allCacheSize+"M");
		return "" + allCacheSize;
	}

	/**
	 * The started thread never exits. Each call starts another loop, so this should be called once
	 * per process.
	 */
	public static void openCacheClearThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						Thread.sleep(1000 * 60);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					CacheManager.clearNeedClearCache(CacheManager.CACHE_SDCARD);
					CacheManager.clearUnUserFile();
				}
			}
		}).start();
	}
}
