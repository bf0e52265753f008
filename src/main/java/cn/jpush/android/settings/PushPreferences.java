/*
 * Persists push-service settings in one SharedPreferences file and feeds the stored values into
 * the static fields and setters of PushService and ServiceInterface. saveConfig copies the
 * recognized keys found in a JSON config into the file, validating and expanding the skip-push
 * range value first. It then commits and calls applyStoredSettings so the running service picks up
 * what is stored. load runs the same apply step from what is already stored. Key names come from
 * the strings table built in the static initializer, and each public method first goes through
 * getPrefs, which creates the shared handle once and reuses it.
 */
package cn.jpush.android.settings;

import android.content.Context;
import android.content.SharedPreferences;

import cn.jpush.android.AppInfo;
import cn.jpush.android.service.PushService;
import cn.jpush.android.service.ServiceInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class PushPreferences {
	/**
	 * Cached handle created by getPrefs on first use; applyStoredSettings reads it directly, so it
	 * must be set before that method runs.
	 */
	private static SharedPreferences prefs;

	/**
	 * Key names and comparison values used throughout, filled once by the static initializer with
	 * 48 entries and read by fixed index below.
	 */
	private static final String[] strings;
	static {
		String[] tmp = new String[48];
		String str = "";
		// offset starts at -1 so the first pass lands in the default branch, which stores index 0
		// and moves on to index 1. Each later case stores its index and advances both counters by
		// one, until case 46 stores index 47.
		int offset = -1;
		int index = 0;
		while(true) {
			char[] chars = str.toCharArray();
			int len = chars.length;
			int i = 0;
			// XOR-decode the entry; the first char is decoded before the length is checked
			do {
				int t = i%5;
				chars[i] ^= t==0?2:t==1?100:t==2?126:t==3?113:42;
				i++;
			} while(i < len);
			String val = new String(chars).intern();
			switch(offset) {
				case 0: tmp[index] = val; str = ""; index = 2; offset = 1; continue;
				case 1: tmp[index] = val; str = ""; index = 3; offset = 2; continue;
				case 2: tmp[index] = val; str = ""; index = 4; offset = 3; continue;
				case 3: tmp[index] = val; str = ""; index = 5; offset = 4; continue;
				case 4: tmp[index] = val; str = ""; index = 6; offset = 5; continue;
				case 5: tmp[index] = val; str = ""; index = 7; offset = 6; continue;
				case 6: tmp[index] = val; str = ""; index = 8; offset = 7; continue;
				case 7: tmp[index] = val; str = ""; index = 9; offset = 8; continue;
				case 8: tmp[index] = val; str = ""; index = 10; offset = 9; continue;
				case 9: tmp[index] = val; str = ""; index = 11; offset = 10; continue;
				case 10: tmp[index] = val; str = ""; index = 12; offset = 11; continue;
				case 11: tmp[index] = val; str = ""; index = 13; offset = 12; continue;
				case 12: tmp[index] = val; str = ""; index = 14; offset = 13; continue;
				case 13: tmp[index] = val; str = ""; index = 15; offset = 14; continue;
				case 14: tmp[index] = val; str = ""; index = 16; offset = 15; continue;
				case 15: tmp[index] = val; str = ""; index = 17; offset = 16; continue;
				case 16: tmp[index] = val; str = ""; index = 18; offset = 17; continue;
				case 17: tmp[index] = val; str = ""; index = 19; offset = 18; continue;
				case 18: tmp[index] = val; str = ""; index = 20; offset = 19; continue;
				case 19: tmp[index] = val; str = ""; index = 21; offset = 20; continue;
				case 20: tmp[index] = val; str = ""; index = 22; offset = 21; continue;
				case 21: tmp[index] = val; str = ""; index = 23; offset = 22; continue;
				case 22: tmp[index] = val; str = ""; index = 24; offset = 23; continue;
				case 23: tmp[index] = val; str = ""; index = 25; offset = 24; continue;
				case 24: tmp[index] = val; str = ""; index = 26; offset = 25; continue;
				case 25: tmp[index] = val; str = ""; index = 27; offset = 26; continue;
				case 26: tmp[index] = val; str = ""; index = 28; offset = 27; continue;
				case 27: tmp[index] = val; str = ""; index = 29; offset = 28; continue;
				case 28: tmp[index] = val; str = ""; index = 30; offset = 29; continue;
				case 29: tmp[index] = val; str = ""; index = 31; offset = 30; continue;
				case 30: tmp[index] = val; str = ""; index = 32; offset = 31; continue;
				case 31: tmp[index] = val; str = ""; index = 33; offset = 32; continue;
				case 32: tmp[index] = val; str = ""; index = 34; offset = 33; continue;
				case 33: tmp[index] = val; str = ""; index = 35; offset = 34; continue;
				case 34: tmp[index] = val; str = ""; index = 36; offset = 35; continue;
				case 35: tmp[index] = val; str = ""; index = 37; offset = 36; continue;
				case 36: tmp[index] = val; str = ""; index = 38; offset = 37; continue;
				case 37: tmp[index] = val; str = ""; index = 39; offset = 38; continue;
				case 38: tmp[index] = val; str = ""; index = 40; offset = 39; continue;
				case 39: tmp[index] = val; str = ""; index = 41; offset = 40; continue;
				case 40: tmp[index] = val; str = ""; index = 42; offset = 41; continue;
				case 41: tmp[index] = val; str = ""; index = 43; offset = 42; continue;
				case 42: tmp[index] = val; str = ""; index = 44; offset = 43; continue;
				case 43: tmp[index] = val; str = ""; index = 45; offset = 44; continue;
				case 44: tmp[index] = val; str = ""; index = 46; offset = 45; continue;
				case 45: tmp[index] = val; str = ""; index = 47; offset = 46; continue;
				// Last entry: this break leaves the switch and the break after it leaves the while
				// loop, so all 48 slots are filled in order 0 to 47.
				case 46: tmp[index] = val; break;
				default: tmp[index] = val; str = ""; index = 1; offset = 0; continue;
			}
			break;
		}
		strings = tmp;
	}

	/**
	 * Ensures prefs exists, then reads from the cached instance; the context only matters on the
	 * first call in the process, and defaultValue comes back when the key is absent.
	 */
	public static int getInt(final Context context, final String key, final int defaultValue) {
		PushPreferences.getPrefs(context);
		return PushPreferences.prefs.getInt(key, defaultValue);
	}

	public static long getLong(final Context context, final String key, final long defaultValue) {
		PushPreferences.getPrefs(context);
		return PushPreferences.prefs.getLong(key, defaultValue);
	}

	/**
	 * As with the other getters, defaultValue, which may be null, is returned when the key is
	 * absent.
	 */
	public static String getString(final Context context, final String key, final String defaultValue) {
		PushPreferences.getPrefs(context);
		return PushPreferences.prefs.getString(key, defaultValue);
	}

	/**
	 * Pushes the stored settings into PushService and ServiceInterface. A string setting equal to
	 * strings[4], or an int or long equal to -1, counts as not stored and leaves the setting as it
	 * is. Boolean-like strings are lowercased and compared: strings[41] turns a flag on,
	 * strings[44] turns it off, and any other value changes nothing. Reads prefs directly, so
	 * getPrefs must have run first.
	 */
	private static void applyStoredSettings() {
		Logger.beginLog();
		final String testMode = PushPreferences.prefs.getString(strings[9], strings[4]);
		if(!testMode.equals(strings[4])) {
			if(testMode.toLowerCase().equals(strings[41])) PushService.testMode = true;
			else if(testMode.toLowerCase().equals(strings[44])) PushService.testMode = false;
			new StringBuilder(strings[42]).append(testMode).toString();
			Logger.appendLog();
		}
		final String silentMode = PushPreferences.prefs.getString(strings[27], strings[4]);
		if(!silentMode.equals(strings[4])) {
			if(silentMode.toLowerCase().equals(strings[41])) PushService.silentMode = true;
			else if(silentMode.toLowerCase().equals(strings[44])) PushService.silentMode = false;
		}
		final String backgroundEnableMode = PushPreferences.prefs.getString(strings[15], strings[4]);
		if(!backgroundEnableMode.equals(strings[4])) {
			if(backgroundEnableMode.toLowerCase().equals(strings[41])) PushService.setWakeupEnabled(true);
			else if(backgroundEnableMode.toLowerCase().equals(strings[44])) PushService.setWakeupEnabled(false);
			new StringBuilder(strings[45]).append(backgroundEnableMode).toString();
			Logger.appendLog();
		}
		final String notificationMode = PushPreferences.prefs.getString(strings[36], strings[4]);
		if(!notificationMode.equals(strings[4])) {
			if(notificationMode.toLowerCase().equals(strings[41])) PushService.notificationEnabled = true;
			else if(notificationMode.toLowerCase().equals(strings[44])) PushService.notificationEnabled = false;
			new StringBuilder(strings[47]).append(notificationMode).toString();
			Logger.appendLog();
		}
		// The alarm flag is stored as an int, not a string: 1 enables, 0 disables, and any other
		// value besides -1 leaves alarmEnabled unchanged but still reaches the log call.
		final int alarmMode = PushPreferences.prefs.getInt(strings[3], -1);
		if(alarmMode != -1) {
			if(alarmMode == 1) PushService.alarmEnabled = true;
			else if(alarmMode == 0) PushService.alarmEnabled = false;
			new StringBuilder(strings[43]).append(PushService.alarmEnabled).toString();
			Logger.appendLog();
		}
		final String pushEnable = PushPreferences.prefs.getString(strings[0], strings[4]);
		if(!pushEnable.equals(strings[4])) {
			if(pushEnable.toLowerCase().equals(strings[41])) PushService.pushEnabled = true;
			else if(pushEnable.toLowerCase().equals(strings[44])) PushService.pushEnabled = false;
		}
		final String connectOnDemand = PushPreferences.prefs.getString(strings[6], strings[4]);
		if(!connectOnDemand.equals(strings[4])) {
			if(connectOnDemand.toLowerCase().equals(strings[41])) PushService.setConnectOnDemand(true);
			else if(connectOnDemand.toLowerCase().equals(strings[44])) PushService.setConnectOnDemand(false);
		}
		final String running = PushPreferences.prefs.getString(strings[37], strings[4]);
		if(!running.equals(strings[4])) {
			if(running.toLowerCase().equals(strings[41])) PushService.setRunning(true);
			else if(running.toLowerCase().equals(strings[44])) PushService.setRunning(false);
		}
		// Int settings use -1 as their absent marker, so a stored -1 can never be applied as a
		// real value.
		final int heartbeatInterval = PushPreferences.prefs.getInt(strings[13], -1);
		if(heartbeatInterval != -1) PushService.setHeartbeatIntervalSec(heartbeatInterval);
		final int alarmInterval = PushPreferences.prefs.getInt(strings[35], -1);
		// Changing the alarm interval also re-arms the alarm, using AppInfo.context rather than
		// the context passed to load or saveConfig.
		if(alarmInterval != -1) {
			PushService.alarmIntervalSec = alarmInterval;
			ServiceInterface.resetAlarm(AppInfo.context);
		}
		// Connection settings are applied in this order: port, host, server IP, server host, retry
		// count, fallback host, server port.
		final int port = PushPreferences.prefs.getInt(strings[8], -1);
		if(port != -1) PushService.setPort(port);
		final String host = PushPreferences.prefs.getString(strings[24], strings[4]);
		if(!host.equals(strings[4])) PushService.setHost(host);
		final String serverLocation = PushPreferences.prefs.getString(strings[31], strings[4]);
		if(!serverLocation.equals(strings[4])) PushService.setServerIp(serverLocation);
		final String serverHost = PushPreferences.prefs.getString(strings[33], strings[4]);
		if(!serverHost.equals(strings[4])) PushService.setServerHost(serverHost);
		final int maxRetries = PushPreferences.prefs.getInt(strings[28], -1);
		if(maxRetries != -1) PushService.maxRetries = maxRetries;
		final String fallbackHost = PushPreferences.prefs.getString(strings[18], strings[4]);
		if(!fallbackHost.equals(strings[4])) PushService.setFallbackHost(fallbackHost);
		final int serverPort = PushPreferences.prefs.getInt(strings[5], -1);
		if(serverPort != -1) PushService.setServerPort(serverPort);
		final String push_type = PushPreferences.prefs.getString(strings[23], strings[4]);
		if(!push_type.equals(strings[4])) PushService.pushType = push_type;
		final String notify = PushPreferences.prefs.getString(strings[7], strings[4]);
		if(!notify.equals(strings[4])) {
			if(notify.toLowerCase().equals(strings[41])) PushService.setNotifyPending(true);
			else if(notify.toLowerCase().equals(strings[44])) PushService.setNotifyPending(false);
		}
		final int restartCount = PushPreferences.prefs.getInt(strings[40], -1);
		if(restartCount != -1) PushService.setRestartCount(restartCount);
		// serverIndex is assigned directly, with no setter involved.
		final int serverIndex = PushPreferences.prefs.getInt(strings[46], -1);
		if(serverIndex != -1) PushService.serverIndex = serverIndex;
		final int developerArg0 = PushPreferences.prefs.getInt(strings[17], -1);
		if(developerArg0 != -1) ServiceInterface.setDeveloperArg0(developerArg0);
		final int updateServer = PushPreferences.prefs.getInt(strings[34], -1);
		// The value stored under strings[34] goes to setDeveloperArg0End, after strings[17] has
		// gone to setDeveloperArg0, so both values of that pair are applied in one pass.
		if(updateServer != -1) ServiceInterface.setDeveloperArg0End(updateServer);
		final String developerArg1 = PushPreferences.prefs.getString(strings[1], strings[4]);
		if(!developerArg1.equals(strings[4])) ServiceInterface.setDeveloperArg1(developerArg1);
		final String developerArg2 = PushPreferences.prefs.getString(strings[11], strings[4]);
		if(!developerArg2.equals(strings[4])) ServiceInterface.setDeveloperArg2(developerArg2);
		// The only long setting; its absent marker is -1L.
		final long reportInterval = PushPreferences.prefs.getLong(strings[21], -1);
		if(-1L != reportInterval) PushService.reportIntervalMillis = reportInterval;
	}

	/**
	 * Creates the prefs handle from this context and then applies stored settings; the order
	 * matters because applyStoredSettings dereferences prefs without creating it.
	 */
	public static void load(final Context context) {
		PushPreferences.getPrefs(context);
		applyStoredSettings();
	}

	/**
	 * Copies each recognized key present in jsonConfig into the file. Missing keys fall back to
	 * strings[4] for optString or -1 for optInt and optLong and are skipped, so settings absent
	 * from the JSON keep their previously stored values.
	 */
	public static void saveConfig(final Context context, final JSONObject jsonConfig) {
		final SharedPreferences.Editor editor = PushPreferences.getPrefs(context).edit();
		final String testMode = jsonConfig.optString(strings[9], strings[4]);
		if(!testMode.equals(strings[4])) editor.putString(strings[9], testMode);
		final String notifyEnable = jsonConfig.optString(strings[7], strings[4]);
		if(!notifyEnable.equals(strings[4])) editor.putString(strings[7], notifyEnable);
		final int alarmInterval = jsonConfig.optInt(strings[35], -1);
		if(alarmInterval != -1) editor.putInt(strings[35], alarmInterval);
		final int alarmEnabled = jsonConfig.optInt(strings[3], -1);
		if(alarmEnabled != -1) editor.putInt(strings[3], alarmEnabled);
		final int heartbeat = jsonConfig.optInt(strings[13], -1);
		if(heartbeat != -1) editor.putInt(strings[13], heartbeat);
		final String running = jsonConfig.optString(strings[37], strings[4]);
		if(!running.equals(strings[4])) editor.putString(strings[37], running);
		final String network_switch_enable = jsonConfig.optString(strings[24], strings[4]);
		if(!network_switch_enable.equals(strings[4])) editor.putString(strings[24], network_switch_enable);
		final String use_ip = jsonConfig.optString(strings[31], strings[4]);
		if(!use_ip.equals(strings[4])) editor.putString(strings[31], use_ip);
		final String network_switch = jsonConfig.optString(strings[18], strings[4]);
		if(!network_switch.equals(strings[4])) editor.putString(strings[18], network_switch);
		final int port = jsonConfig.optInt(strings[8], -1);
		if(port != -1) editor.putInt(strings[8], port);
		final String local_request = jsonConfig.optString(strings[33], strings[4]);
		if(!local_request.equals(strings[4])) editor.putString(strings[33], local_request);
		final String notification_open = jsonConfig.optString(strings[36], strings[4]);
		if(!notification_open.equals(strings[4])) editor.putString(strings[36], notification_open);
		final String background_enable = jsonConfig.optString(strings[15], strings[4]);
		if(!background_enable.equals(strings[4])) editor.putString(strings[15], background_enable);
		final String connect_on_demand = jsonConfig.optString(strings[6], strings[4]);
		if(!connect_on_demand.equals(strings[4])) editor.putString(strings[6], connect_on_demand);
		final String push_type = jsonConfig.optString(strings[23], strings[4]);
		if(!push_type.equals(strings[4])) editor.putString(strings[23], push_type);
		final String pushEnable = jsonConfig.optString(strings[0], strings[4]);
		if(!pushEnable.equals(strings[4])) editor.putString(strings[0], pushEnable);
		final String silentMode = jsonConfig.optString(strings[27], strings[4]);
		if(!silentMode.equals(strings[4])) editor.putString(strings[27], silentMode);
		final int serverPort = jsonConfig.optInt(strings[5], -1);
		if(serverPort != -1) editor.putInt(strings[5], serverPort);
		final int developerArg0Start = jsonConfig.optInt(strings[17], -1);
		if(developerArg0Start != -1) editor.putInt(strings[17], developerArg0Start);
		final int developerArg0End = jsonConfig.optInt(strings[34], -1);
		if(developerArg0End != -1) editor.putInt(strings[34], developerArg0End);
		final String developerArg1 = jsonConfig.optString(strings[1], strings[4]);
		if(!developerArg1.equals(strings[4])) editor.putString(strings[1], developerArg1);
		final String developerArg2 = jsonConfig.optString(strings[11], strings[4]);
		if(!developerArg2.equals(strings[4])) editor.putString(strings[11], developerArg2);
		final int maxRetries = jsonConfig.optInt(strings[28], -1);
		if(maxRetries != -1) editor.putInt(strings[28], maxRetries);
		// These two string keys are persisted here, but applyStoredSettings does not read them.
		final String open_notification_duration = jsonConfig.optString(strings[30], strings[4]);
		if(!open_notification_duration.equals(strings[4])) editor.putString(strings[30], open_notification_duration);
		final String cycle_limit_time_setting = jsonConfig.optString(strings[2], strings[4]);
		if(!cycle_limit_time_setting.equals(strings[4])) editor.putString(strings[2], cycle_limit_time_setting);
		// The skip-push value is stored only after it passes validation, and then in expanded
		// form; if any check fails, the key keeps whatever was stored before.
		final String skip_push = jsonConfig.optString(strings[26], strings[4]);
		if(!skip_push.equals(strings[4])) {
			boolean error = false;
			String msg = "";
			// The whole value must match a pattern assembled from table entries, with strings[14]
			// placed between each pair of the four other pieces.
			final Pattern pattern = Pattern.compile(strings[25] + strings[14] + strings[32] + strings[14] + strings[29] + strings[14] + strings[20]);
			final Matcher matcher = pattern.matcher(skip_push);
			final boolean match = matcher.matches();
			if(match) {
				// Element 0 of the split is kept as the prefix of the rewritten value, and element
				// 1 holds the list of ranges.
				final String[] ranges_and_times = skip_push.split("");
				final String ranges = ranges_and_times[1];
				msg = strings[10] + ranges;
				Logger.appendTrace();
				final String[] single_range = ranges.split("");
				final List<String> time_list = new ArrayList<String>();
				int time = -1;
				int another_time = -1;
				// expand each start/end range into its single values
				for(final String range_str : single_range) {
					msg = strings[19] + range_str;
					Logger.appendTrace();
					// Each range splits on strings[16] into start and end; a missing end throws
					// ArrayIndexOutOfBoundsException and a non-number throws
					// NumberFormatException, both caught below.
					final String[] start_and_end = range_str.split(strings[16]);
					try {
						time = Integer.parseInt(start_and_end[0]);
						another_time = Integer.parseInt(start_and_end[1]);
						// Only ranges whose end is strictly greater than the start are expanded,
						// inclusively: start 3 and end 5 add "3", "4", "5". Values already in
						// time_list are not added again, so ranges 3-5 and 4-6 give 3, 4, 5, 6 in
						// first-seen order. Equal or reversed ends, such as 5-5 or 6-2, set error.
						if(another_time > time) {
							for(int i2 = time; i2 <= another_time; ++i2) {
								final String str = String.valueOf(i2);
								if(!time_list.contains(str)) time_list.add(str);
							}
						} else {
							error = true;
							msg = strings[22] + skip_push;
							Logger.appendError();
						}
					} catch(Exception e2) {
						error = true;
						msg = strings[22] + skip_push;
						Logger.writeLog();
					}
				}
				// One bad range discards the whole value; partial results are never written.
				if(!error) {
					final StringBuilder sb = new StringBuilder();
					sb.append(ranges_and_times[0] + "");
					for(final String t2 : time_list) {
						sb.append(t2);
						sb.append("");
					}
					// Removes the last character appended by the loop before the value is stored.
					sb.deleteCharAt(sb.length() - 1);
					final String skip_push_sequence = sb.toString();
					editor.putString(strings[26], skip_push_sequence);
					msg = strings[12] + skip_push_sequence;
					Logger.appendLog();
				}
			} else {
				error = true;
				msg = strings[22] + skip_push;
				Logger.appendError();
			}
		}
		final long report_ruler_millisec = jsonConfig.optLong(strings[21], -1);
		if(report_ruler_millisec != -1L) editor.putLong(strings[21], report_ruler_millisec);
		// commit writes synchronously before the apply step, so applyStoredSettings sees the new
		// values; it applies every stored setting it reads, not only those in this JSON.
		editor.commit();
		applyStoredSettings();
	}

	/**
	 * Returns a persisted counter: reads the stored int (100 when absent), adds one and wraps
	 * modulo 32767. The first call gives 101, and a stored 32766 gives 0. From non-negative stored
	 * values the result stays within 0 to 32766 and fits in a short. Each call commits, so the
	 * counter survives restarts.
	 */
	public static short nextSequence(final Context context) {
		final SharedPreferences.Editor editor = PushPreferences.getPrefs(context).edit();
		final short nextSequence = (short) ((PushPreferences.prefs.getInt(strings[39], 100) + 1) % 32767);
		editor.putInt(strings[39], nextSequence);
		editor.commit();
		return nextSequence;
	}

	/**
	 * Each setter commits its single change synchronously through its own editor.
	 */
	public static void setInt(final Context context, final String key, final int value) {
		final SharedPreferences.Editor editor = PushPreferences.getPrefs(context).edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static void setLong(final Context context, final String key, final long value) {
		final SharedPreferences.Editor editor = PushPreferences.getPrefs(context).edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public static void setString(final Context context, final String key, final String value) {
		final SharedPreferences.Editor editor = PushPreferences.getPrefs(context).edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Creates the handle once with mode 0 (Context.MODE_PRIVATE) and file name strings[38]; later
	 * calls return the cached handle whatever context they pass.
	 */
	private static SharedPreferences getPrefs(final Context context) {
		if(prefs == null) prefs = context.getSharedPreferences(strings[38], 0);
		return prefs;
	}
}
