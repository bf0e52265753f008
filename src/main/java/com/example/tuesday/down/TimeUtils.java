/*
 * Formats a count of seconds as Chinese day, hour, minute and second text: getTime splits it by
 * division and remainder, then onTime joins the parts from the first nonzero unit onward.
 */
package com.example.tuesday.down;

public class TimeUtils {
	/**
	 * Order must match the times array in onTime, since both are read with the same index.
	 */
	private static final String[] UNITS = {"天", "小时", "分", "秒"};
	// 时间换算系数:天-秒
	private static final int DAY = 24 * 60 * 60;
	// 时间换算系数:小时-秒
	private static final int HOUR = 60 * 60;
	// 时间换算系数:分-秒
	private static final int MINUTE = 60;
	// 时间换算系数:秒-秒
	private static final int SECOND = 1;

	/**
	 * 秒为单位返回拼装后时间
	 */
	public static String getTime(int seconds) {
		// 计算天
		int day = onResult(seconds, DAY);
		// 计算时
		int hour = onResult(seconds % DAY, HOUR);
		// 计算分
		int minute = onResult(seconds % DAY % HOUR, MINUTE);
		// 计算秒
		int second = onResult(seconds % DAY % HOUR % MINUTE, SECOND);
		return onTime(day, hour, minute, second);
	}

	/**
	 * 换算
	 * @param current:当前时间
	 * @param operate:系数
	 */
	private static int onResult(final int current, final int operate) {
		// For non-negative input this is plain integer division; any negative value gives 0, so
		// negative seconds print as 0秒.
		return current >= operate ? (current / operate) : 0;
	}

	/**
	 * 拼装
	 * @param day:天
	 * @param hour:时
	 * @param minute:分
	 * @param second:秒
	 */
	private static String onTime(final int day, final int hour, final int minute, final int second) {
		StringBuilder sb = new StringBuilder();
		int[] times = {day, hour, minute, second};
		// 第一个不为0的位置
		int start = -1;
		for (int i = 0; i < times.length; i++) {
			if (times[i] != 0) {
				start = i;
				break;
			}
		}
		// 如果其中有不为0的数据,拼装.如果全为0,显示0秒
		if (-1 != start) {
			// Zeros after the first nonzero unit are kept, e.g. 3605 gives 1小时0分5秒.
			for (int i = start; i < UNITS.length; i++) {
				sb.append(times[i] + UNITS[i]);
			}
		} else {
			sb.append("0秒");
		}
		return sb.toString();
	}
}
