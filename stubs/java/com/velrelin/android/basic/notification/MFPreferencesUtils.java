// Stand-in for the closed Mofang SDK's preference helper (com.velrelin.android.basic.notification.MFPreferencesUtils):
// values in a named private preferences file of the app.
package com.velrelin.android.basic.notification;

import android.content.Context;

public class MFPreferencesUtils {

    public static int getPreference(Context context, String fileName, String key, int defaultValue) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static void setPreferences(Context context, String fileName, String key, long value) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }
}
