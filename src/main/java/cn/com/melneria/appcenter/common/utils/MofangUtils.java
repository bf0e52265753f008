package cn.com.melneria.appcenter.common.utils;

import android.app.Application;
import android.content.Context;

import com.velrelin.android.basic.Mofang;

/**
 * 统计（Mofang）封装
 */
public class MofangUtils {

    /**
     * The analytics SDK keeps no other state than the device id, which is made here if missing.
     */
    public static void init(Application application) {
        Mofang.getDevId(application);
    }

    /**
     * 页面统计：start 为页面开始（可见），否则为页面结束；页面名取类名
     */
    public static void onEvent(Context context, Class<?> page, boolean start) {
        if (start) {
            Mofang.onResume(context, page.getSimpleName());
        } else {
            Mofang.onPause(context);
        }
    }

    public static void enableCrashCollector(Context context) {
        Mofang.enableCrashCollector(context);
    }
}
