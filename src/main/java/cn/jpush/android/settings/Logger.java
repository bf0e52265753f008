/*
 * Gates Android logcat output on two values held by PushService: the static testMode flag and a
 * minimum level read from PushService.maxRetries. Each log method joins the module name, a
 * separator from the strings table and the message, and writes the result under a single table
 * tag, optionally with a throwable. The remaining public hooks, such as onReset and endTrace,
 * which HttpUtil calls at its error and trace points, have empty bodies and do nothing.
 */
package cn.jpush.android.settings;

import android.util.Log;

import cn.jpush.android.service.PushService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 功能说明：Logger 日志工具类，可用于输出开发过程中的调试信息。
 */
public final class Logger {

    public static void init() {
    }

    /**
     * 简单输出verbose等级的日志
     */
    public static void logVerbose(final String module, final String msg) {
        // Both conditions must hold; with testMode false nothing is logged at any level, whatever
        // the threshold.
        if (PushService.testMode && Logger.isLoggable(Log.VERBOSE)) {
            Log.v(strings[1], new StringBuilder().append(module).append(strings[0]).append(msg).toString());
        }
    }

    /**
     * 简单输出debug等级的日志
     */
    public static void logDebug(final String module, final String msg) {
        if (PushService.testMode && Logger.isLoggable(Log.DEBUG)) {
            Log.d(strings[1], new StringBuilder().append(module).append(strings[0]).append(msg).toString());
        }
    }

    /**
     * 简单输出info等级的日志
     */
    public static void logInfo(final String module, final String msg) {
        if (PushService.testMode && Logger.isLoggable(Log.INFO)) {
            Log.i(strings[1], new StringBuilder().append(module).append(strings[0]).append(msg).toString());
        }
    }

    /**
     * 简单输出warn等级的日志
     */
    public static void logWarn(final String module, final String msg) {
        if (PushService.testMode && Logger.isLoggable(Log.WARN)) {
            Log.w(strings[1], new StringBuilder().append(module).append(strings[0]).append(msg).toString());
        }
    }

    /**
     * 简单输出warn等级的日志
     */
    public static void logWarnThrowable(final String module, final String msg, final Throwable th) {
        if (PushService.testMode && Logger.isLoggable(Log.WARN)) {
            Log.w(strings[1], new StringBuilder().append(module).append(strings[0]).append(msg).toString(), th);
        }
    }

    /**
     * 简单输出error等级的日志
     */
    public static void logError(final String module, final String msg) {
        if (PushService.testMode && Logger.isLoggable(Log.ERROR)) {
            Log.e(strings[1], new StringBuilder().append(module).append(strings[0]).append(msg).toString());
        }
    }

    /**
     * 简单输出error等级的日志
     */
    public static void logErrorThrowable(final String module, final String msg, final Throwable th) {
        if (PushService.testMode && Logger.isLoggable(Log.ERROR)) {
            Log.e(strings[1], new StringBuilder().append(module).append(strings[0]).append(msg).toString(), th);
        }
    }

    /**
     * 判断日志是否可输出
     */
    private static boolean isLoggable(final int logLevel) {
        // Uses PushService.maxRetries as a threshold against Android's Log constants (VERBOSE 2 up
        // to ERROR 6); a value of 4 lets info, warn and error through and suppresses verbose and
        // debug.
        return logLevel >= PushService.maxRetries;
    }

    // 以下为空实现的方法

    public static void resume() {
    }

    public static void pause() {
    }

    public static void close() {
    }

    public static void clear() {
    }

    public static void onReset() {
    }

    public static void onWarning() {
    }

    public static void onError() {
    }

    public static void endTrace() {
    }

    /**
     * 字符串以五位循环掩码异或存储，类加载时还原
     */
    private static String[] decode(final String[] encoded) {
        // Same position-cycling XOR scheme as HttpUtil, but with the key sequence 21, 73, 4, 44,
        // 42.
        final String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            final char[] chars = encoded[n].toCharArray();
            int i = 0;
            do {
                final int pos = i % 5;
                chars[i] = (char) (chars[i] ^ (pos == 0 ? 21 : pos == 1 ? 73 : pos == 2 ? 4 : pos == 3 ? 44 : 42));
                i++;
            } while (i < chars.length);
            decoded[n] = new String(chars).intern();
        }
        return decoded;
    }

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat();
    private static ArrayList<String> history = new ArrayList<String>();
    private static boolean initialized = false;
    private static boolean disabled = false;
    /**
     * Index 0 is the separator placed between module and message, and index 1 is the tag used for
     * every log call.
     */
    private static final String[] strings = decode(new String[]{"", ""});
}
