// Stand-in for the closed Xiaomi push SDK (com.xiaomi.mipush.sdk.MiPushClient). The Xiaomi push
// service cannot be had: registering, pausing and resuming open no connection and are only written
// to the SDK log (see Logger).
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
        Logger.log("registerPush " + appId + ": no Xiaomi push service, not registered");
    }

    public static void pausePush(Context context, String category) {
        Logger.log("pausePush: no Xiaomi push service");
    }

    public static void resumePush(Context context, String category) {
        Logger.log("resumePush: no Xiaomi push service");
    }
}
