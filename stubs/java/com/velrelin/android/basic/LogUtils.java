// Stand-in for the closed Mofang analytics SDK's log file writer (com.velrelin.android.basic.LogUtils).
// Analytics record nothing here, so the line is not written.
package com.velrelin.android.basic;

public class LogUtils {

    public static void writeLog(String text) {
    }
}
