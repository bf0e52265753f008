/*
 * Stores the browser's user settings as typed values in one shared-preferences file named by
 * SETTINGSAVENAME, with one key per setting and a static getter and setter for each, all going
 * through PreferencesUtils. Each getter supplies its own default for a key that has never been
 * written, so gesture, push, full screen, sound, do-not-disturb and no-picture mode all read as on
 * until the user changes them. The night-mode getter and setter also copy the value into
 * Env.isNightMode and MFSnsConfig.NIGHTMODE. setNoPicMode also sets Env.isSaveFlow from the stored
 * mode and the current network.
 */
package cn.com.fentara.android.browser.utils;

import android.content.Context;
import android.net.ConnectivityManager;

import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.common.android.utils.NetworkUtils;
import cn.com.melneria.appcenter.common.utils.PreferencesUtils;

import com.velrelin.android.develop.sns.MFSnsConfig;

public class SettingSaveUtil {

	/**
	 * Every key below lives in this one preferences file; changing this name makes every getter
	 * fall back to its default.
	 */
	public static final String SETTINGSAVENAME = "setting_menu_state";

	/** Shared Preferences Name - list */
	public static final String SETTING_PUSH_KEY = "push";

	public static final String SETTING_NOTDISTURB_KEY = "notdisturb";
	public static final String SETTING_SOUND_KEY = "sound";
	public static final String SETTING_NO_PIC_MODE = "no_pic_mode";
	public static final String SETTING_VIBRATE_KEY = "vibrate";
	public static final String SETTING_START_TIME_KEY = "start_time";
	public static final String SETTING_END_TIME_KEY = "end_time";
	public static final String USER_PLAN_LOCAL_TIME="user_plan_local_time";
	public static final String SETTING_GUESTURE_KEY = "gesture";
	public static final String SETTING_OFFLINE_DOWNLOAD_KEY = "offline_download";
	public static final String SETTING_AUTO_INSTALL_APK = "auto_install_apk";
	public static final String SETTING_FULL_SCREEN_KEY = "fullscreen";
	public static final String SETTING_DOMESTICDISCOUNT_KEY = "domesticdiscount";
	public static final String SETTING_FOREIGNDISCOUNT_KEY = "foreigndiscount";
	public static final String SETTING_NIGHT_MODE_KEY = "is_night";
	public static final String SETTING_IS_CHANNEL_DRAG = "is_channel_drag";
	public static final String SETTING_TEXT_SIZE_KEY = "text_size";
	public static final String SETTING_PIC_RULE_KEY = "pic_rule";

	/**
	 * Reference values for the text-size setting; setTextSizeState stores whatever int it is given
	 * without checking it against these.
	 */
	public static final int TEXTSIZESMALL = 16;
	public static final int TEXTSIZEMIDDLE = 18;
	public static final int TEXTSIZEBIG = 20;
	/**
	 * Reference values for the picture-rule setting; the stored int is not range-checked, and
	 * getPicruleState falls back to PICRULE_SMAIL (0).
	 */
	public static final int PICRULE_NO = 1;
	public static final int PICRULE_SMAIL = 0;
	public static final int PICRULE_LARGE = 2;

	public static void setGestureStatus(Context context, boolean status) {
		PreferencesUtils.setPreferences(context, SETTINGSAVENAME,
				SETTING_GUESTURE_KEY, status);
	}

	/**
	 * Defaults to true when the key has never been written.
	 */
	public static boolean getGestureStatus(Context context) {
		boolean gestureStatus = PreferencesUtils.getPreference(context,
				SETTINGSAVENAME, SETTING_GUESTURE_KEY, true);
		return gestureStatus;
	}

	public static void setPushStatus(Context context, boolean status) {
		PreferencesUtils.setPreferences(context, SETTINGSAVENAME,
				SETTING_PUSH_KEY, status);
	}

	public static boolean getPushStatus(Context context) {
		boolean pushStatus = PreferencesUtils.getPreference(context,
				SETTINGSAVENAME, SETTING_PUSH_KEY, true);
		return pushStatus;
	}

	public static void setOfflineStatus(Context context, boolean offlineStatus) {
		PreferencesUtils.setPreferences(context, SETTINGSAVENAME,
				SETTING_OFFLINE_DOWNLOAD_KEY, offlineStatus);
	}

	/**
	 * Offline download is off until setOfflineStatus stores true.
	 */
	public static boolean getOfflineStatus(Context context) {
		boolean offlineStatus = PreferencesUtils.getPreference(context,
				SETTINGSAVENAME, SETTING_OFFLINE_DOWNLOAD_KEY, false);
		return offlineStatus;
	}

	public static void setTextSizeState(Context context, int size) {
		PreferencesUtils.setPreferences(context, SETTINGSAVENAME,
				SETTING_TEXT_SIZE_KEY, size);

	}

	/**
	 * Returns TEXTSIZEMIDDLE (18) until a size has been saved.
	 */
	public static int getTextSizeState(Context context) {
		int textSizeState = PreferencesUtils.getPreference(context,
				SETTINGSAVENAME, SETTING_TEXT_SIZE_KEY, TEXTSIZEMIDDLE);
		return textSizeState;
	}

	public static void setPicruleState(Context context, int state) {
		PreferencesUtils.setPreferences(context, SETTINGSAVENAME,
				SETTING_PIC_RULE_KEY, state);
	}

	public static int getPicruleState(Context context) {
		int picRuleState = PreferencesUtils.getPreference(context,
				SETTINGSAVENAME, SETTING_PIC_RULE_KEY, PICRULE_SMAIL);
		return picRuleState;
	}

	/**
	 * Defaults to false until setChannelDraged has stored a value.
	 */
	public static boolean isChannelDraged(Context context) {
		boolean isDraged = PreferencesUtils.getPreference(context,
				SETTINGSAVENAME, SETTING_IS_CHANNEL_DRAG, false);
		return isDraged;
	}

	public static void setChannelDraged(Context context, boolean draged) {
		PreferencesUtils
				.setPreferences(context, SETTINGSAVENAME,
						SETTING_IS_CHANNEL_DRAG, draged);
	}

	/**
	 * 是否全屏
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isFullScreenState(Context context) {
		// Full screen defaults to true when nothing has been saved.
		boolean isFullScreen = PreferencesUtils.getPreference(context,
				SETTINGSAVENAME, SETTING_FULL_SCREEN_KEY, true);
		return isFullScreen;
	}

	/**
	 * 是否全屏
	 * 
	 * @param context
	 * @param fullScreenState
	 */
	public static void setFullScreenState(Context context,
			boolean fullScreenState) {
		PreferencesUtils.setPreferences(context, SETTINGSAVENAME,
				SETTING_FULL_SCREEN_KEY, fullScreenState);
	}

	/**
	 * Reading also writes the stored value into Env.isNightMode and MFSnsConfig.NIGHTMODE, so one
	 * call at start-up brings both flags in line with the saved setting; the default is false.
	 */
	public static boolean isNightModeState(Context context) {
		boolean isNight = PreferencesUtils.getPreference(context,
				SETTINGSAVENAME, SETTING_NIGHT_MODE_KEY, false);
		Env.isNightMode = isNight;
		MFSnsConfig.NIGHTMODE = isNight;
		return isNight;
	}

	/**
	 * Writes the preference first, then updates the same two flags, so the file and the flags
	 * agree once this returns.
	 */
	public static void setNightModeState(Context context, boolean isNight) {
		PreferencesUtils.setPreferences(context, SETTINGSAVENAME,
				SETTING_NIGHT_MODE_KEY, isNight);
		Env.isNightMode = isNight;
		MFSnsConfig.NIGHTMODE = isNight;
	}
	/**
	 * 离线包时间
	 * @param context
	 */
	public static String getLocalUserPlanTime(Context context) {
		// Returns the string exactly as setLocalUserOlanTime stored it; no format is checked, and
		// a fixed fallback string is returned when nothing has been saved.
		String saveMessage = PreferencesUtils.getPreference(context,
				SETTINGSAVENAME, USER_PLAN_LOCAL_TIME, "2013-06-01");
		return saveMessage;
	}

	public static void setLocalUserOlanTime(Context context,String time) {
		PreferencesUtils.setPreferences(context, SETTINGSAVENAME,
				USER_PLAN_LOCAL_TIME,time);
	}

	/**
	 * Save the sound status
	 * 
	 * @param context
	 * @param status
	 */
	public static void setSoundStatus(Context context, boolean status) {
		PreferencesUtils.setPreferences(context, SETTINGSAVENAME,
				SETTING_SOUND_KEY, status);
	}

	public static boolean getSoundStatus(Context context) {
		boolean soundStatus = PreferencesUtils.getPreference(context,
				SETTINGSAVENAME, SETTING_SOUND_KEY, true);
		return soundStatus;
	}

	public static void setVibrateStatus(Context context, boolean status) {
		PreferencesUtils.setPreferences(context, SETTINGSAVENAME,
				SETTING_VIBRATE_KEY, status);
	}

	/**
	 * Vibration is off by default, while sound and do-not-disturb default to on.
	 */
	public static boolean getVibrateStatus(Context context) {
		boolean vibrateStatus = PreferencesUtils.getPreference(context,
				SETTINGSAVENAME, SETTING_VIBRATE_KEY, false);
		return vibrateStatus;
	}

	public static void setNotdisturbStatus(Context context, boolean status) {
		PreferencesUtils.setPreferences(context, SETTINGSAVENAME,
				SETTING_NOTDISTURB_KEY, status);
	}

	public static boolean getNotdisturbStatus(Context context) {
		boolean notdisturbStatus = PreferencesUtils.getPreference(context,
				SETTINGSAVENAME, SETTING_NOTDISTURB_KEY, true);
		return notdisturbStatus;
	}

	/**
	 * Stored as a plain int; nothing here restricts it to the hours 0 to 23.
	 */
	public static void setPushStartTime(Context context, int startTime) {
		PreferencesUtils.setPreferences(context, SETTINGSAVENAME,
				SETTING_START_TIME_KEY, startTime);
	}

	/**
	 * Defaults to 23 when unset; the matching end time defaults to 8.
	 */
	public static int getPushStartTime(Context context) {
		int startTime = PreferencesUtils.getPreference(context, SETTINGSAVENAME,
				SETTING_START_TIME_KEY, 23);
		return startTime;
	}

	public static void setPushEndTime(Context context, int endTime) {
		PreferencesUtils.setPreferences(context, SETTINGSAVENAME,
				SETTING_END_TIME_KEY, endTime);
	}

	/**
	 * 获得推送结束的时间（24小时制）
	 * 
	 * @param context
	 * @return
	 */
	public static int getPushEndTime(Context context) {
		int endTime = PreferencesUtils.getPreference(context, SETTINGSAVENAME,
				SETTING_END_TIME_KEY, 8);
		return endTime;
	}

	/**
	 * Defaults to true, so no-picture mode is on until the user turns it off.
	 */
	public static boolean isNoPicMode(Context context) {
		return PreferencesUtils.getPreference(context, SETTINGSAVENAME,
				SETTING_NO_PIC_MODE, true);
	}

	/**
	 * True only when no-picture mode is on and NetworkUtils reports any state other than
	 * TYPE_WIFI; for example, mode on while on wifi gives false. The network is checked again on
	 * every call.
	 */
	public static boolean isSaveFlow(Context context) {
		if (isNoPicMode(context)
				&& NetworkUtils.getNetworkState(context) != ConnectivityManager.TYPE_WIFI) {
			return true;
		} else {
			return false;
		}
	}

	public static void setNoPicMode(Context context, boolean isNoPicMode) {
		PreferencesUtils.setPreferences(context, SETTINGSAVENAME,
				SETTING_NO_PIC_MODE, isNoPicMode);
		// Env.isSaveFlow uses the same rule as isSaveFlow but is computed from the network state
		// at the moment of this call.
		if (isNoPicMode
				&& NetworkUtils.getNetworkState(context) != ConnectivityManager.TYPE_WIFI) {
			Env.isSaveFlow = true;
		} else {
			Env.isSaveFlow = false;
		}
	}

	/**
	 * Automatic APK install defaults to false.
	 */
	public static boolean isAutoInstallApk(Context context) {
		return PreferencesUtils.getPreference(context, SETTINGSAVENAME, SETTING_AUTO_INSTALL_APK,
				false);
	}

	public static void setAutoInstallApk(Context context, boolean isAutoInstallApk) {
		PreferencesUtils.setPreferences(context, SETTINGSAVENAME,
				SETTING_AUTO_INSTALL_APK, isAutoInstallApk);
	}
}
