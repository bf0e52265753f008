// Stand-in for the closed Mofang analytics SDK's statistics values (com.velrelin.android.basic.MFStatInfo):
// the values the analytics part has worked out in this process, such as "dev_id" (set by Mofang.getDevId).
package com.velrelin.android.basic;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MFStatInfo {

    private static final Map<String, String> values = new ConcurrentHashMap<>();

    static void putString(String key, String value) {
        values.put(key, value);
    }

    public static String getString(String key, String defaultValue) {
        String value = values.get(key);
        return value != null ? value : defaultValue;
    }
}
