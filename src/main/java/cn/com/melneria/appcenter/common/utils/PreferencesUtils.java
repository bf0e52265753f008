/*
 * Persists app flags, settings and cached JSON in a private SharedPreferences file; the named
 * accessors always use the file PREFERENCE and the context PCApplication.app. Each named getter
 * and setter fixes one key and one default, then delegates to the overloaded
 * setPreferences/getPreference methods. Those methods open the file, read or write one typed
 * value, and save synchronously with commit(). A null context makes the setters do nothing, and
 * each getter overload then falls back to its own result. A key must be read with the same type it
 * was written with, because SharedPreferences throws ClassCastException on a type mismatch.
 */
package cn.com.melneria.appcenter.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.com.melneria.appcenter.PCApplication;
import cn.com.melneria.appcenter.module.recommend.RecommendHomeBean;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class PreferencesUtils {
    /**
     * Name of the preferences file behind every named accessor below, so clearPreference(context,
     * PREFERENCE) resets all of them to their defaults at once.
     */
    public static String PREFERENCE = "preference";

    public static String FIRST_INSTALL = "isFirstInstall";

    // 系统设置
    public static String SETTING_OS = "osName";
    /**
     * These strings are the stored keys; changing one makes values saved under the old key
     * unreachable, and the getter then returns its default.
     */
    public static String SETTING_LOAD_IMG = "settingLoadImg";
    public static String SETTING_UPDATE = "settingUpdate";
    public static String SETTING_INSTALL = "settingInstall";
    public static String SETTING_DELETE = "settingDelete";
    public static String SETTING_PUSH = "settingPush";

    // 本地缓存
    public static String FEATURED_JSON = "featuredJson";
    public static String UPDATE_JSON = "updateJson";

    // 第一次进入
    public static String IS_FIRST_IN = "isFirstIn";

    // 第一次绑定
    public static String IS_FIRST_BINDING = "isFirstBinding";

    /**
     * Defaults to true, so a fresh install reads true until setFirstInstall(false) has been
     * stored.
     */
    public static boolean getFirstInstall() {
        return getPreference(PCApplication.app, PREFERENCE, FIRST_INSTALL, true);
    }

    public static void setFirstInstall(boolean value) {
        setPreferences(PCApplication.app, PREFERENCE, FIRST_INSTALL, value);
    }

    public static void setSettingOs(String value) {
        setPreferences(PCApplication.app, PREFERENCE, SETTING_OS, value);
    }

    /**
     * Null until an OS name has been stored.
     */
    public static String getSettingOs() {
        return getPreference(PCApplication.app, PREFERENCE, SETTING_OS, null);
    }

    public static void setSettingLoadImg(boolean value) {
        setPreferences(PCApplication.app, PREFERENCE, SETTING_LOAD_IMG, value);
    }

    /**
     * Image loading is the only SETTING_* flag whose default is false; update, install, delete and
     * push default to true.
     */
    public static boolean getSettingLoadImg() {
        return getPreference(PCApplication.app, PREFERENCE, SETTING_LOAD_IMG, false);
    }

    public static void setSettingUpdate(boolean value) {
        setPreferences(PCApplication.app, PREFERENCE, SETTING_UPDATE, value);
    }

    public static boolean getSettingUpdate() {
        return getPreference(PCApplication.app, PREFERENCE, SETTING_UPDATE, true);
    }

    public static void setSettingInstall(boolean value) {
        setPreferences(PCApplication.app, PREFERENCE, SETTING_INSTALL, value);
    }

    public static boolean getSettingInstall() {
        return getPreference(PCApplication.app, PREFERENCE, SETTING_INSTALL, true);
    }

    public static void setSettingDelete(boolean value) {
        setPreferences(PCApplication.app, PREFERENCE, SETTING_DELETE, value);
    }

    public static boolean getSettingDelete() {
        return getPreference(PCApplication.app, PREFERENCE, SETTING_DELETE, true);
    }

    public static void setSettingPush(boolean value) {
        setPreferences(PCApplication.app, PREFERENCE, SETTING_PUSH, value);
    }

    public static boolean getSettingPush() {
        return getPreference(PCApplication.app, PREFERENCE, SETTING_PUSH, true);
    }

    /**
     * Rebuilds the featured list from the JSON array text saved by setFeaturedJson, mapping each
     * element's text onto FeaturedRecommendBean with Gson. A missing or empty value gives an empty
     * list. Text that is not a JSON array throws JSONException in the JSONArray constructor, which
     * is logged, and the list comes back empty.
     */
    public static ArrayList<RecommendHomeBean.FeaturedRecommendBean> getFeaturedJson() {
        ArrayList<RecommendHomeBean.FeaturedRecommendBean> featuredRecommendBeans = new ArrayList<>();
        String value = PreferencesUtils.getPreference(PCApplication.app, PREFERENCE, FEATURED_JSON, null);
        if (!TextUtils.isEmpty(value)) {
            try {
                JSONArray jsonArray = new JSONArray(value);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Elements are converted one at a time in index order, so the list order
                    // matches the stored array.
                    featuredRecommendBeans.add(new Gson().fromJson(jsonArray.get(i).toString(), RecommendHomeBean.FeaturedRecommendBean.class));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return featuredRecommendBeans;
    }

    /**
     * Stores the text without checking it; getFeaturedJson later expects a JSON array of featured
     * items.
     */
    public static void setFeaturedJson(String value) {
        setPreferences(PCApplication.app, PREFERENCE, FEATURED_JSON, value);
    }

    /**
     * Returns the cached text exactly as stored, or null when nothing has been cached.
     */
    public static String getUpdateJson() {
        return getPreference(PCApplication.app, PREFERENCE, UPDATE_JSON, null);
    }

    public static void setUpdateJson(String value) {
        setPreferences(PCApplication.app, PREFERENCE, UPDATE_JSON, value);
    }

    public static boolean isFirstIn() {
        return getPreference(PCApplication.app, PREFERENCE, IS_FIRST_IN, true);
    }

    public static void setIsFirstIn(boolean value) {
        setPreferences(PCApplication.app, PREFERENCE, IS_FIRST_IN, value);
    }

    public static boolean isFirstBinding() {
        return getPreference(PCApplication.app, PREFERENCE, IS_FIRST_BINDING, true);
    }

    public static void setIsFirstBinding(boolean value) {
        setPreferences(PCApplication.app, PREFERENCE, IS_FIRST_BINDING, value);
    }

    // getter and setter
    public static void setPreferences(Context context, String preference_name, String preference_tag, boolean value) {
        // A null context skips the write without any error.
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(preference_name, Context.MODE_PRIVATE).edit();
            editor.putBoolean(preference_tag, value);
            // commit() writes synchronously on the calling thread, and its success result is
            // ignored.
            editor.commit();
        }
    }

    public static void setPreferences(Context context, String preference_name, String preference_tag, long value) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(preference_name, Context.MODE_PRIVATE).edit();
            editor.putLong(preference_tag, value);
            editor.commit();
        }
    }

    public static void setPreferences(Context context, String preference_name, String preference_tag, String value) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(preference_name, Context.MODE_PRIVATE).edit();
            editor.putString(preference_tag, value);
            editor.commit();
        }
    }

    /**
     * Unlike the other getters, a null context returns null here rather than the supplied default.
     */
    public static String getPreference(Context context, String preference_name, String preference_tag, String value) {
        if (context == null) {
            return null;
        } else {
            SharedPreferences settings = context.getSharedPreferences(preference_name, Context.MODE_PRIVATE);
            return settings.getString(preference_tag, value);
        }
    }

    public static void setPreferences(Context context, String preference_name, String preference_tag, int value) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(preference_name, Context.MODE_PRIVATE).edit();
            editor.putInt(preference_tag, value);
            editor.commit();
        }
    }

    /**
     * A null context returns the supplied default, so the named boolean getters still report their
     * own defaults.
     */
    public static boolean getPreference(Context context, String preference_name, String preference_tag, boolean value) {
        if (context == null) {
            return value;
        } else {
            SharedPreferences settings = context.getSharedPreferences(preference_name, Context.MODE_PRIVATE);
            return settings.getBoolean(preference_tag, value);
        }
    }

    /**
     * A null context returns -1 whatever default is passed; for example, getPreference(null,
     * PREFERENCE, key, 5L) gives -1, not 5.
     */
    public static long getPreference(Context context, String preference_name, String preference_tag, long value) {
        if (context == null) {
            return -1;
        } else {
            SharedPreferences settings = context.getSharedPreferences(preference_name, Context.MODE_PRIVATE);
            return settings.getLong(preference_tag, value);
        }
    }

    /**
     * As with the long overload, a null context gives -1 rather than the supplied default.
     */
    public static int getPreference(Context context, String preference_name, String preference_tag, int value) {
        if (context == null) {
            return -1;
        } else {
            SharedPreferences settings = context.getSharedPreferences(preference_name, Context.MODE_PRIVATE);
            return settings.getInt(preference_tag, value);
        }
    }

    /**
     * Removes every key in the named file in a single commit; there is no null check, so the
     * context must be non-null.
     */
    public static void clearPreference(Context context, String preference_name) {
        SharedPreferences settings = context.getSharedPreferences(preference_name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.commit();
    }
}
