/*
 * Shows short messages through two reused Toast instances, one at the default position and one
 * centred, so a new message replaces the text of the last one instead of queueing another. Both
 * show methods are synchronized on the class and skip a null context. They print any exception
 * instead of rethrowing it. showSaveFlow keeps, per caller class name, the last save-flow state it
 * saw, so its notice appears only when that state switches on.
 */
package cn.com.fentara.android.browser.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.common.android.utils.NetworkUtils;

import java.util.HashMap;

public class ToastUtils {

	/**
	 * Created with the first caller's context and then reused; later calls change only its text
	 * and duration, so it keeps that first context.
	 */
	private static Toast toast;
	private static Toast centerToast;
	/**
	 * Maps a caller's class name to the last save-flow state it reported; entries are never
	 * removed.
	 */
	private static HashMap<String, Boolean> saveFlowModes = new HashMap<String, Boolean>();

	public synchronized static void show(Context context, String msg, int duration) {
		if (context == null) {
			return;
		}
		try {
			if (null == toast) {
				toast = Toast.makeText(context, msg, duration);
			} else {
				toast.setText(msg);
				toast.setDuration(duration);
			}
			toast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 居中显示
	 * 
	 * @param context
	 * @param msg
	 * @param duration
	 */
	public synchronized static void showCenter(Context context, String msg, int duration) {
		if (context == null) {
			return;
		}
		try {
			if (null == centerToast) {
				centerToast = Toast.makeText(context, msg, duration);
			} else {
				centerToast.setText(msg);
				centerToast.setDuration(duration);
			}
			centerToast.setGravity(Gravity.CENTER, 0, 0);
			centerToast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showNetworkException(Context context) {
		if (context != null) {
			// The message comes from a string resource and is shown as a short toast through the
			// shared instance.
			show(context, context.getString(R.string.hit_network_failure), Toast.LENGTH_SHORT);
		}
	}

	public static void getDataFailure(Context context) {
		if (context != null) {
			show(context, context.getString(R.string.hit_no_data), Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 提示数据请求失败
	 * 
	 * @param context
	 */
	public static void showLoadFailure(Context context) {
		if (context != null) {
			show(context, context.getString(R.string.hit_prase_json_failure), Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 显示是否是省流量模式的开关
	 * 
	 * @param className
	 * @param currentSaveFlow
	 * @param context
	 */
	public static void showSaveFlow(String className, boolean currentSaveFlow, Context context) {
		// When the network state is TYPE_WIFI, nothing happens at all, and the remembered state for
		// className is left unchanged.
		if (context != null
				&& NetworkUtils.getNetworkState(context) != ConnectivityManager.TYPE_WIFI) {
			if (NetworkUtils.getNetworkState(context) != ConnectivityManager.TYPE_WIFI) {
				// Shows the notice only when the state turns on: for a class that reports true,
				// true, false, true, the toast appears on the first and fourth calls. A first
				// report of false shows nothing but is still recorded.
				if (saveFlowModes.containsKey(className)) {
					if (saveFlowModes.get(className) != currentSaveFlow) {
						if (currentSaveFlow) {
							show(context, "无图模式", Toast.LENGTH_LONG);
						}
					}
				} else {
					if (currentSaveFlow) {
						show(context, "无图模式", Toast.LENGTH_LONG);
					}
				}
				saveFlowModes.put(className, currentSaveFlow);
			}
		}
	}
}
