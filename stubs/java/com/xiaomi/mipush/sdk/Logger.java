// Stand-in for the closed Xiaomi push SDK's logging switch (com.xiaomi.mipush.sdk.Logger): the SDK
// writes its log lines to the app's LoggerInterface.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {

    private static final String TAG = "MiPush";

    private static LoggerInterface logger;

    public static void setLogger(Context context, LoggerInterface newLogger) {
        logger = newLogger;
        if (newLogger != null) {
            newLogger.setTag(TAG);
        }
    }

    static void log(String content) {
        if (logger != null) {
            logger.log(content);
        }
    }
}
