package cn.com.fentara.android.common.service;

import android.content.Context;

import cn.com.melneria.appcenter.common.utils.PreferencesUtils;

/**
 * Keeps the id of the last push message whose click was handled, so a push is counted once.
 */
public class AlarmPushService {

	private static final String PREFERENCE_FILE = "alarm_push";
	private static final String KEY_URI_MESSAGE_ID = "uri_message_id";

	/**
	 * @return the stored id, or "" when no push click has been handled yet
	 */
	public static String getUriMessageId(Context context) {
		return PreferencesUtils.getPreference(context, PREFERENCE_FILE, KEY_URI_MESSAGE_ID, "");
	}

	public static void setUriMsgId(Context context, String messageId) {
		PreferencesUtils.setPreferences(context, PREFERENCE_FILE, KEY_URI_MESSAGE_ID, messageId);
	}
}
