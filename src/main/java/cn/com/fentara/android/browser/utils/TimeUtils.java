/*
 * Turns a millisecond timestamp into a relative-age label by comparing it with the current clock,
 * and gives a yyyy-MM-dd date once the gap passes 72 hours. getTime and getTime4Detail use the
 * same thresholds and differ only in the wording for the 15 to 60 minute range.
 */
package cn.com.fentara.android.browser.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeUtils {

	/**
	 * Durations in milliseconds; _1h equals _60min and _1day equals _24h.
	 */
	private final static long _5min = 300000L;
	private final static long _15min = 900000L;
	private final static long _30min = 1800000L;
	private final static long _60min = 3600000L;
	private final static long _1min = 60000L;
	private final static long _1h = 3600000L;
	private final static long _24h = 86400000L;
	private final static long _1day = 86400000L;
	private final static long _48h = 172800000L;
	private final static long _72h = 259200000L;

	public static String getTimeFromStamp(long timeStamp) {
		// Formats in the device's default time zone; Locale.US fixes only the digits and symbols.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		return sdf.format(timeStamp);
	}

	public static String getTime(long timeStamp) {
		String msg = "";
		long curTimeStamp = System.currentTimeMillis();
		// The absolute value makes a future timestamp produce the same label as one equally far in
		// the past.
		long duration = Math.abs(curTimeStamp - timeStamp);
		if (duration < _15min) {
			// 15分钟以内 向上取整
			int time = (int) (duration / _1min);
			// Rounds up: 61000 ms gives 1 plus 1, so 2 minutes; a duration of 0 gives 0 minutes.
			if (duration % _1min != 0) {
				time += 1;
			}
			msg = time + "分钟前";
		} else if (duration >= _15min && duration <= _30min) {
			msg = "30分钟前";
		} else if (duration > _30min && duration <= _60min) {
			msg = "1小时前";
		} else if (duration > _60min && duration <= _24h) {
			int time = (int) (duration / _1h);
			// Also rounds up: 90 minutes gives 2 hours and exactly 2 hours stays 2, so this branch
			// yields 2 to 24.
			if (duration % _1h != 0) {
				time += 1;
			}
			msg = time + "小时前";
		} else if (duration > _24h && duration <= _48h) {
			msg = "昨天";
		} else if (duration > _48h && duration <= _72h) {
			msg = "前天";
		} else if (duration > _72h) {
			msg = getTimeFromStamp(timeStamp);
		}
		return msg;
	}

	/**
	 * Same boundaries as getTime; if a threshold moves, change both methods together.
	 */
	public static String getTime4Detail(long timeStamp) {
		String msg = "";
		long curTimeStamp = System.currentTimeMillis();
		long duration = Math.abs(curTimeStamp - timeStamp);
		if (duration < _15min) {
			// 15分钟, 向上取整
			int time = (int) (duration / _1min);
			if (duration % _1min != 0) {
				time += 1;
			}
			msg = time + "分钟前";
		} else if (duration >= _15min && duration <= _30min) {
			msg = "半个小时前";
		} else if (duration > _30min && duration <= _60min) {
			msg = "一小时前";
		} else if (duration > _60min && duration <= _24h) {
			int time = (int) (duration / _1h);
			if (duration % _1h != 0) {
				time += 1;
			}
			msg = time + "小时前";
		} else if (duration > _24h && duration <= _48h) {
			msg = "昨天";
		} else if (duration > _48h && duration <= _72h) {
			msg = "前天";
		} else if (duration > _72h) {
			msg = getTimeFromStamp(timeStamp);
		}
		return msg;
	}

}
