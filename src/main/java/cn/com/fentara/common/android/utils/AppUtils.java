package cn.com.fentara.common.android.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.List;

public class AppUtils {

	private static final String PREFERENCE_NAME = "app_utils";
	private static final String KEY_FIRST_IN = "first_in";

	/**
	 * @return true the first time it is called after the app is installed; it remembers the
	 *         call, so every later call answers false
	 */
	public static boolean isFirstIn(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		boolean firstIn = preferences.getBoolean(KEY_FIRST_IN, true);
		if (firstIn) {
			preferences.edit().putBoolean(KEY_FIRST_IN, false).commit();
		}
		return firstIn;
	}

	/**
	 * @return true when the package is installed
	 */
	public static boolean isExistApp(Context context, String packageName) {
		if (packageName == null) {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * @return true when the package is this app's
	 */
	public static boolean isCurrentAppPackage(Context context, String packageName) {
		return context.getPackageName().equals(packageName);
	}

	/**
	 * Starts the package's launcher activity, if it has one.
	 */
	public static void startApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * @return true when this app has an activity in one of its tasks
	 */
	public static boolean isRunning(Context context) {
		return getTopActivity(context) != null;
	}

	/**
	 * @return the class name of the activity on top of this app's most recent task, or null when
	 *         it has none
	 */
	public static String getTopActivity(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.AppTask> tasks = manager.getAppTasks();
		for (ActivityManager.AppTask task : tasks) {
			ComponentName top = task.getTaskInfo().topActivity;
			if (top != null) {
				return top.getClassName();
			}
		}
		return null;
	}
}
