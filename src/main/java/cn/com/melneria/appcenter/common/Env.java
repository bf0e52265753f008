/*
 * Collects process-wide values in static fields: fixed screen and category ids, build and display
 * facts, and the release flag. init fills the version, screen size, density, bar heights, cache
 * directory and device id from PCApplication.app, so it can only run after that field is set.
 * Until then the fields keep their defaults.
 */
package cn.com.melneria.appcenter.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import cn.com.melneria.appcenter.PCApplication;
import cn.com.melneria.appcenter.common.utils.DisplayUtils;

import com.velrelin.android.basic.Mofang;

import java.io.File;

public class Env {
    public static final int CODE_SCAN = 10229;
    public static final int INFORCENTER = 10228;
    public static final int MANAGE = 10068;
    public static final int MANAGE_DOWNLOAD = 10075;
    public static final int MANAGE_UNINSTALL = 10077;
    public static final int MANAGE_UPDATE = 10076;
    public static final int SEARCH = 10078;
    public static float density = 0.0f;
    public static float densityDPI = 0.0f;
    public static File externalCacheDir = null;
    public static int lefMenuOffset = 0;
    public static final int masterIdInMarket = 356137;
    public static String mofangDevId = null;
    public static int navigationBarHeight = 0;
    public static String packageName = null;
    public static int rightMenuOffset = 0;
    public static int screenHeight = 0;
    public static int screenHeightPx = 0;
    public static int screenWidth = 0;
    public static int screenWidthPx = 0;
    public static int statusBarHeight = 0;
    public static long versionCode = 0;
    public static String versionName = null;
    /**
     * ENV_TYPE and IS_ENV_RELEASE are set separately; changing one does not update the other.
     */
    public static EnvType ENV_TYPE = EnvType.RELEASE;
    public static boolean IS_ENV_RELEASE = true;
    /**
     * Computed once when Env is first loaded, from the IS_ENV_RELEASE value declared just above,
     * so assigning IS_ENV_RELEASE later leaves this string unchanged.
     */
    public static String COMMON_SESSION_ID = IS_ENV_RELEASE ? "common_session_id=" : "common_session_id1=";
    public static String COUNT_ID = "COUNT_ID";
    public static String CHANNEL_ID = "CHANNEL_ID";
    public static boolean appRunning = false;
    public static int APP_RANKING_APPLY = 10067;
    public static int APP_RANKING_GAMES = 10074;
    public static int APP_RANKING_SPECIAL = 10227;
    public static int APPLY_CATEGORY = 10065;
    public static int APPLY_CHOICE = 10072;
    public static int GAME_CATEGORY = 10066;
    public static int GAME_CHOICE = 10073;
    public static int recommed_home = 10064;
    public static int recommed_topic = 10069;
    public static int recommed_nece = 10070;
    public static int recommed_nece_play = 10071;

    public enum EnvType {
        RELEASE,
        DEBUG
    }

    public static void init() {
        try {
            // PackageInfo.versionCode is an int and is widened into the long field.
            PackageInfo packageInfo = PCApplication.app.getPackageManager().getPackageInfo(PCApplication.app.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
            packageName = packageInfo.packageName;
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // On failure the version fields keep 0 and null, and the display setup below still
            // runs.
            e.printStackTrace();
        }
        WindowManager windowManager = (WindowManager) PCApplication.app.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The window manager's metrics fill densityDPI and the Px fields, while the resources'
        // metrics below fill screenWidth, screenHeight and density; the two sources are kept in
        // separate fields.
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        densityDPI = displayMetrics.densityDpi;
        screenWidthPx = displayMetrics.widthPixels;
        screenHeightPx = displayMetrics.heightPixels;
        DisplayMetrics displayMetrics3 = PCApplication.app.getResources().getDisplayMetrics();
        screenWidth = displayMetrics3.widthPixels;
        screenHeight = displayMetrics3.heightPixels;
        density = displayMetrics3.density;
        // Both menu offsets are a fifth of the pixel width by integer division, e.g. 1080 px gives
        // 216.
        lefMenuOffset = screenWidthPx / 5;
        rightMenuOffset = screenWidthPx / 5;
        // Android returns null here when external storage is not available, so readers of this
        // field must handle null.
        externalCacheDir = PCApplication.app.getExternalCacheDir();
        statusBarHeight = DisplayUtils.getStatusBarHeight(PCApplication.app);
        navigationBarHeight = DisplayUtils.getNavigationBarSize(PCApplication.app).y;
        mofangDevId = Mofang.getDevId(PCApplication.app);
    }
}
