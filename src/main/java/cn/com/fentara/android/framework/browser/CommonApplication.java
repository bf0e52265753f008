package cn.com.fentara.android.framework.browser;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.DisplayMetrics;

import cn.com.fentara.android.framework.cache.CacheManager;

import java.io.File;

/**
 * The application of the browser apps: onCreate fills the screen and package values below, which
 * the app reads from then on, and sets up the caches.
 */
public class CommonApplication extends Application {

	public static int screenWidth;
	public static int screenHeight;
	public static float density;
	public static int statusBarHeight;
	public static String packageName;
	public static int versionCode;
	public static String versionName;
	/**
	 * The app's folder on external storage.
	 */
	public static String sdName;
	/**
	 * The scheme of the app's own links, e.g. appcenter://app-detial/<id>.
	 */
	public static String schema;

	@Override
	public void onCreate() {
		super.onCreate();

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		density = metrics.density;
		int statusBarId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		statusBarHeight = statusBarId > 0 ? getResources().getDimensionPixelSize(statusBarId) : 0;

		packageName = getPackageName();
		try {
			PackageInfo info = getPackageManager().getPackageInfo(packageName, 0);
			versionCode = info.versionCode;
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		sdName = "FentaraBrowser";
		// The same scheme as the current app's, so the store's links open in both.
		schema = "appcenter";

		CacheManager.init(getCacheDir(), new File(Environment.getExternalStorageDirectory(), sdName));
	}
}
