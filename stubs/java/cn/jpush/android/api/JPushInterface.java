// Stand-in for the closed JPush SDK (cn.jpush.android.api.JPushInterface). The JPush service cannot
// be had, so there is no connection to bind an alias to, stop or resume. Messages reach the app the
// way JPush sends them: a broadcast with one of the ACTION_ values below and the text in
// EXTRA_MESSAGE (see the app's JPushReceiver).
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    /**
     * The alias is bound on the JPush server, which is not here; no answer is given.
     */
    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
    }

    public static void stopPush(Context context) {
    }

    public static void resumePush(Context context) {
    }
}
