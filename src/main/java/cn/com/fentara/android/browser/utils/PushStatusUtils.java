/*
 * Stores the push on/off switch through SettingSaveUtil and sends the "PushService_Enable" event
 * to Mofang at most once per calendar day, and only while push is on. pushCounter asks isCount,
 * which reads a per-day entry in the "PUSH_STATUS" preferences keyed by today's yyyy-MM-dd string.
 * That entry moves from empty to "open" to "close"; only a day whose entry is empty with push on,
 * or still "open", gets counted.
 */
package cn.com.fentara.android.browser.utils;

import android.content.Context;

import cn.com.fentara.common.android.utils.Logs;
import cn.com.melneria.appcenter.common.utils.PreferencesUtils;

import com.velrelin.android.basic.Mofang;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PushStatusUtils {

	public static final boolean OPEN = true;
	public static final boolean OFF = false;

	/**
	 * 开启pushService
	 */
	public static void startPush(Context context) {
		SettingSaveUtil.setPushStatus(context, OPEN);
	}

	/**
	 * 关闭pushService
	 */
	public static void stopPush(Context context) {
		SettingSaveUtil.setPushStatus(context, OFF);
	}

	/**
	 * 得到push状态
	 */
	public static boolean getPushStatus(Context context) {
		return SettingSaveUtil.getPushStatus(context);
	}

	/**
	 * 统计push状态的事件名
	 */
	public static final String EVENT_KEY = "PushService_Enable";

	/**
	 * 每天的第一次打开的push状态
	 */
	public static final String OPEN_COUNTER = "open";
	/**
	 * 每天第一次关闭的push状态
	 */
	public static final String CLOSE_COUNTER = "close";

	/**
	 * 统计push状态
	 * 
	 * @param context
	 */
	public static void pushCounter(Context context) {
		// The event is logged and sent only when isCount has just marked today as counted, so
		// repeated calls on one day send it once.
		if (isCount(context)) {
			Logs.v("PushStatusUtils",EVENT_KEY);
			Mofang.onEvent(context, EVENT_KEY);
		}
	}

	/**
	 * 记录当天的push状态
	 */
	private static void setCurrentOpenPushStatus(Context context) {
		// The key is today's date in the default time zone, so each new day starts with an empty
		// entry. An empty entry is set to "open", and any other value is overwritten with "close".
		SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
		String key = dayFormat.format(new Date());
		String todayStatus = PushStatusUtils.getPushStatusByDay(context);

		if ("".equals(todayStatus)) {
			PreferencesUtils.setPreferences(context, "PUSH_STATUS", key, OPEN_COUNTER);
		} else {
			PreferencesUtils.setPreferences(context, "PUSH_STATUS", key, CLOSE_COUNTER);
		}

	}

	// 返回当天设置开启通知的状态
	private static String getPushStatusByDay(Context context) {
		SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
		String key = dayFormat.format(new Date());
		return PreferencesUtils.getPreference(context, "PUSH_STATUS", key, "");
	}

	// 今天是否需要记录push状态
	private static boolean isCount(Context context) {

		boolean isCount = false;
		// 返回当天存储的的push状态
		String status = getPushStatusByDay(context);
		// An entry that is already "open" is counted here and then closed below, the same as a
		// fresh day.
		Logs.v("PushStatusUtils",status);
		// 判断今天是否已经记录过状态
		if (!"".equals(status) && status.equals(OPEN_COUNTER)) {
			// status不为“”并且status==OPEN_COUNTER
			isCount = true;
		} else if ("".equals(status)) {
			// status为“”记录这一次的状态
			boolean isOpen = PushStatusUtils.getPushStatus(context);
			// First call of a day with push on: the entry "" becomes "open" here and then "close"
			// below, and the event is counted. Later calls that day see "close" and count nothing.
			// With push off nothing is stored, so a later call on the same day, after push is
			// switched on, can still count.
			if (isOpen == PushStatusUtils.OPEN) {
				// 配置记录
				setCurrentOpenPushStatus(context);
				// 记录统计
				isCount = true;
			}
		}
		// Runs only when the event is counted: today's entry then becomes "close".
		if (isCount) {
			setCurrentOpenPushStatus(context);
		}
		return isCount;
	}

}
