/*
 * Application start-up: copies device and package values into the shared Env settings, opens the
 * app database, creates the download folder, loads user settings into Env, and starts the
 * background services. Everything runs in onCreate, in this order, before any activity reads Env.
 * The push client is registered only in the main process, which shouldInit picks out. Its log
 * output then goes to the app's own logger.
 */
package cn.com.fentara.android.browser;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import cn.com.fentara.android.browser.manage.service.NotifyUpdateService;
import cn.com.fentara.android.browser.setting.DownloadSettingUtil;
import cn.com.fentara.android.browser.utils.InitUtils;
import cn.com.fentara.android.browser.utils.ProgressUtil;
import cn.com.fentara.android.browser.utils.SettingSaveUtil;
import cn.com.fentara.android.browser.utils.URIUtils;
import cn.com.fentara.android.browser.utils.UpdateOnlineConfig;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.service.LocalHttpReceiveService;
import cn.com.fentara.android.framework.browser.CommonApplication;
import cn.com.fentara.android.framework.cache.CacheManager;
import cn.com.fentara.android.framework.db.DBHelper;
import cn.com.fentara.common.android.utils.Logs;

import com.example.tuesday.down.DownLoadDBHelper;
import com.example.tuesday.down.DownloadUtils;
import com.example.tuesday.down.NetworkUtils;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Constants;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class FentaraBrowser extends CommonApplication {
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		UpdateOnlineConfig.updateAppCfg(this);
		InitUtils.initPreloadConfig();
		// The tab height is read from a drawable's intrinsic height, so it is in pixels. It is -1
		// if that drawable has no intrinsic height.
		Env.screenWidth = CommonApplication.screenWidth;
		Env.tabHeight = getTabHeight();
		
		Env.POST_SOURCE = "2";
		// The init script makes three tables with CREATE TABLE IF NOT EXISTS, so running it again
		// leaves existing tables and their rows untouched.
		Env.dbHelper = new DBHelper(this, 120, "FentaraBrowser.db", INIT_APP_TABLE_SQL, UPDATE_APP_TABLE_SQL);
		// The cache manager gets the same helper instance, so cache data and app tables share one
		// database file.
		CacheManager.dbHelper = Env.dbHelper;
		
		new DownLoadDBHelper(getApplicationContext());

		/* 软件配置部分 */
		Env.packageName = CommonApplication.packageName;
		Env.versionCode = CommonApplication.versionCode;
		Env.versionName = CommonApplication.versionName;
		Env.screenWidth = CommonApplication.screenWidth;
		Env.screenHeight = CommonApplication.screenHeight;
		Env.density = CommonApplication.density;
		Env.statusBarHeight = CommonApplication.statusBarHeight;

		/* 左侧栏的布局参数 */
		Env.lefMenuOffset = Env.screenWidth / 3;
		// Integer division truncates. On a 1080 x 1920 screen the left offset is 360, the right
		// offset 216 and the menu height 213.
		Env.rightMenuOffset = Env.screenWidth / 5;
		Env.leftMenuHeight = Env.screenHeight / 9;
		
		// The folder sits under the external storage root and the app's sdName. Missing parent
		// folders are created by mkdirs in the same call.
		Env.apkSaveFile = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + CommonApplication.sdName + File.separator + "apps");
		if (!Env.apkSaveFile.exists()) {
			Env.apkSaveFile.mkdirs();
		}

		URIUtils.init(CommonApplication.schema);
		
		// These settings are read once at start-up into static fields; later code reads the Env
		// copies.
		Env.isNightMode = SettingSaveUtil.isNightModeState(getApplicationContext());
		Env.isSaveFlow = SettingSaveUtil.isSaveFlow(getApplicationContext());
		Env.isJustWifiLoad = DownloadSettingUtil.isOnlyWifiDownload(getApplicationContext());
		// The download library keeps its own wifi-only flag, so it is set from the same setting
		// value.
		NetworkUtils.JUST_WIFI_LOAD = Env.isJustWifiLoad;
		
		initAdditionalHttpHeaders();
		
		InitUtils.initReadState();
		ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		// getMemoryClass gives the per-app heap limit in megabytes; here it is only logged.
		int maxVmSize = am.getMemoryClass();
		Logs.v("ly", "size:" + maxVmSize);
		
		DownloadUtils.startService(this);
		
		//通知栏检测新版本服务
		Intent iMsgService = new Intent(this, NotifyUpdateService.class);
		startService(iMsgService);
		
		ProgressUtil.initColor(getApplicationContext());
		
		Constants.useOfficial();
		// Application.onCreate runs once in every process of the app, so without this check each
		// process would register for push.
		if (shouldInit()) {
		    MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
		}
		
		Intent localService = new Intent(this, LocalHttpReceiveService.class);
		startService(localService);
		
		LoggerInterface newLogger = new LoggerInterface() {

            @Override
            public void setTag(String tag) {
                // ignore
            }

            @Override
            public void log(String content, Throwable t) {
                Logs.d("mipush", content);
            }

            @Override
            public void log(String content) {
                Logs.d("mipush", content);
            }
        };
        // Push log lines go to the debug log under the "mipush" tag. The Throwable argument is not
        // forwarded.
        Logger.setLogger(this, newLogger);
	}

	private void initAdditionalHttpHeaders() {
		// A new map is made on each call, so any headers added to the old map are dropped.
		Env.additionalHttpHeaders = new HashMap<String, String>();
		Env.additionalHttpHeaders.put("Accept-Encoding", "gzip");
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	/**
	 * Returns true when the running process whose pid matches this one has a name equal to the
	 * package name, which is the default name of the main process. Secondary processes named
	 * "package:suffix" fail the equals test and get false.
	 */
	private boolean shouldInit() {
	    ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
	    List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
	    String mainProcessName = getPackageName();
	    int myPid = android.os.Process.myPid();
	    for (ActivityManager.RunningAppProcessInfo info : processInfos) {
	        if (info.pid == myPid && mainProcessName.equals(info.processName)) {
	            return true;
	        }
	    }
	    return false;
	}
	
	/**
	 * 初始化阅读记录表、用户收藏表和忽略更新表
	 */
	private static final String INIT_APP_TABLE_SQL =
	"CREATE TABLE IF NOT EXISTS read_history_data (" +
		"    id INTEGER PRIMARY KEY," +
		"     read_type INTEGER," +
		"     read_id INTEGER," +
		"     read_flag INTEGER," +
		"     read_title NVARCHAR(255)," +
		"     read_url NVARCHAR(255)," +
		"     read_time NUMERIC " +
		");" +
	//用户收藏夹
		"CREATE TABLE IF NOT EXISTS user_favorites_data (" +
		"    _id INTEGER PRIMARY KEY," +	//主键自增
		"     id INTEGER," +				//收藏项标识
		"     title TEXT," +				//softwoare的name，article的title,tag的fts
		"     image TEXT," + 				//软件的小图标
		"    price TEXT, " +				//文章包含软件的价格
		"    time NUMERIC," + 				//第一次收藏的时间
		"     eb TEXT," +					//保存文章的phone字段或者标签的taxonomy
		"    invalid INTEGER," +
		"    type INTEGER, " +				//标记收藏项是软件、文章、包含软件的文章或者标签
		"   status INT, " +
		"   extend_one INT, " +
		"   extend_two TEXT" +
		");" +
	//忽略更新表
		"CREATE TABLE IF NOT EXISTS user_ignore_update_data (" +
		"    _id INTEGER PRIMARY KEY," +
		"     package_name TEXT," +			//忽略应用的包名
		"     old_version_name TEXT," +		//忽略应用的旧版本名
		"    new_version_name TEXT," + 		//忽略应用的新版本名
		"     new_version_code INT," + 		//忽略应用的新版本号
		"     extend_one INT," +			//扩展字段
		"    extend_two TEXT" +				//扩展字段
		");";
	private static final String UPDATE_APP_TABLE_SQL = "";
	
	private int getTabHeight() {
		// getDrawable inflates the drawable on each call; only its intrinsic height is kept.
		return getResources().getDrawable(R.drawable.app_maintab_background).getIntrinsicHeight();
	}
	
}
