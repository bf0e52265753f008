package cn.com.fentara.android.common.config;

import cn.com.fentara.android.framework.db.DBHelper;

import java.io.File;
import java.util.Map;

/**
 * Global values of the app. FentaraBrowser.onCreate fills most of them; the rest are flags that
 * screens set while running. Until set, each keeps its default below.
 */
public class Env {

	/* 屏幕与应用信息 */
	public static int screenWidth;
	public static int screenHeight;
	public static int statusBarHeight;
	public static float density;
	public static int tabHeight;
	public static String packageName;
	public static int versionCode;
	public static String versionName;
	public static int appID;

	/* 侧栏 */
	public static int lefMenuOffset;
	public static int rightMenuOffset;
	public static int leftMenuHeight;

	/** Value of the "client" field posted with a comment. */
	public static String POST_SOURCE;
	/** Market the package was installed from, compared with the online market filter. */
	public static String INSTALLATION_SOURCE;

	public static DBHelper dbHelper;
	/** Folder of the downloaded APKs. */
	public static File apkSaveFile;
	public static Map<String, String> additionalHttpHeaders;

	/* 开关 */
	public static boolean isNightMode;
	/** 无图模式：images are not fetched from the network. */
	public static boolean isSaveFlow;
	public static boolean isJustWifiLoad;
	public static boolean isFirstIn;
	public static boolean isFirstOpenLeftMenu;
	/** Stays true until the first start has been handled (SD-card scan in MainActivity). */
	public static boolean isFirstDownLoad = true;
	public static boolean appRunning = false;
	public static boolean isPullscreenAd;

	/* Bundle keys. COUNT_ID is the same key URIUtils puts the counter id under. */
	public static String COUNT_ID = "counterId";
	public static String CHANNEL_ID = "CHANNEL_ID";

	/* 计数器id */
	public static int recommed_home = 10064;
	public static int APPLY_CATEGORY = 10065;
	public static int GAME_CATEGORY = 10066;
	public static int APP_RANKING_APPLY = 10067;
	public static int recommed_topic = 10069;
	public static int recommed_nece = 10070;
	public static int recommed_nece_play = 10071;
	public static int APPLY_CHOICE = 10072;
	public static int GAME_CHOICE = 10073;
	public static int APP_RANKING_GAMES = 10074;
	public static int APP_RANKING_SPECIAL = 10227;
}
