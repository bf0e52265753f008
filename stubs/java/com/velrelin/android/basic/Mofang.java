// Stand-in for the closed Mofang analytics SDK (com.velrelin.android.basic.Mofang). Page views,
// events, crashes and notification counts are recorded nowhere; only the device id is real, made
// once and kept in the app's preferences.
package com.velrelin.android.basic;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class Mofang {

    private static final String PREFERENCES = "mofang";
    private static final String KEY_DEV_ID = "dev_id";

    /**
     * A stable id of this install: made at the first call, then read back.
     */
    public static synchronized String getDevId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String devId = preferences.getString(KEY_DEV_ID, null);
        if (devId == null) {
            devId = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(KEY_DEV_ID, devId).commit();
        }
        MFStatInfo.putString(KEY_DEV_ID, devId);
        return devId;
    }

    public static void onResume(Context context, String pageName) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void enableCrashCollector(Context context) {
    }

    public static void onNotificationReceive(Context context, String messageId) {
    }

    public static void onNotificationClick(Context context, String messageId) {
    }
}
