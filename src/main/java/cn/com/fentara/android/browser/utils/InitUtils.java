/*
 * Startup helpers for the browser app. A static map pairs preload URLs with local names; it is
 * filled by initPreloadConfig or addPreloadTask, and startPreload hands each pair to
 * InternalConfigUtil for download and local saving. initReadState loads read-history lists on a
 * background thread. initService starts the alarm, push, auto-update and push-count services.
 */
package cn.com.fentara.android.browser.utils;

import android.app.Activity;
import android.content.Context;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.applyAndGame.ApplyGameCategorysFragment;
import cn.com.fentara.android.common.config.Config;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.config.Interface;
import cn.jpush.android.api.JPushInterface;

import com.velrelin.android.basic.Mofang;
import com.velrelin.android.basic.MofangAlarm;
import com.velrelin.android.basic.update.MFUpdateService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

public class InitUtils {
	/**
	 * Key is the URL and value the local name; registering a URL again overwrites its name.
	 * HashMap iteration order is unspecified, so preloads do not run in registration order.
	 */
	public static HashMap<String, String> maps = new HashMap<String, String>();
	
	public static void initPreloadConfig() {
	    if(maps == null)
	        maps = new HashMap<String, String>();
		addPreloadTask(Interface.APPLY_CATEGORYS_URL, ApplyGameCategorysFragment.applyLoalName);
		addPreloadTask(Interface.GAME_CATEGORYS_URL, ApplyGameCategorysFragment.gameLoalName);
	}
	
	public static void addPreloadTask(String urlKey, String localName) {
		if(maps == null)
			maps = new HashMap<String, String>();
		if(maps != null) {
			maps.put(urlKey, localName);
		}
	}
	
	/**
	 * Entries are not removed after loading, so calling this again reloads every registered URL.
	 */
	public static void startPreload(final Context context) {
		if(maps != null) {
			Set<Entry<String, String>> set = maps.entrySet();
			Iterator<Entry<String, String>> ia = set.iterator();
			while(ia.hasNext()) {
				Entry<String, String> entry = ia.next();
				final String urlKey = entry.getKey();
				final String localName = entry.getValue();
				InternalConfigUtil.loadDataSaveToLocal(context, urlKey, localName);
			}
		}
	}
	
	public static void initReadState() {
		// The three history lists load one after another on a new thread, with no completion
		// signal to the caller.
		new Thread(){
			@Override
			public void run() {
				ReadHistoryUtil.initArticleReadList();
				ReadHistoryUtil.initPostsReadList();
				ReadHistoryUtil.initPhotosReadList();
			};
		}.start();
	}
	
    public static void initService(Activity activity) {
        // 打开魔方闹铃服务
        MofangAlarm.startMofangAlarm(activity);
        // 魔方极光推送服务
        if (Env.isFirstIn) {
            initJPush(activity);
        } else {
            resumeJPush(activity);
        }
        
		// The update check is skipped only when this installation source appears in a non-empty
		// filter list.
		List<String> filtMarkets = Config.filtMarkets;
        //如果为null 或isEmpty() 则表示全渠道包都提示升级
        if(filtMarkets == null || filtMarkets.isEmpty()) {
        	startAutoUpdate(activity);
        } else {
        //如果存在则判断 如果不在filtMarkets中 则都提示升级
        	if (!filtMarkets.contains(Env.INSTALLATION_SOURCE)) {
        		startAutoUpdate(activity);
        	}
        }
        // 推送数量统计
        PushStatusUtils.pushCounter(activity);
    }

    /*
     * 极光推送服务初始化
     */
    private static void initJPush(Activity mActivity) {
        if (mActivity != null) {
            String devId = Mofang.getDevId(mActivity);
            // The alias is set with a null callback, so its outcome is not observed.
            JPushInterface.setAlias(mActivity, devId, null);
        }
    }

    /*
     * 按推送开关恢复或停止极光推送
     */
    private static void resumeJPush(Activity mActivity) {
        if (mActivity != null) {
            boolean pushStatus = PushStatusUtils.getPushStatus(mActivity);
            if (pushStatus) {
                JPushInterface.resumePush(mActivity);
            } else {
                JPushInterface.stopPush(mActivity);
            }
        }
    }
    /*
     * 自动更新
     */
    public static void startAutoUpdate(Activity activity) {
        // The app name and icon resources are handed to the update service for its prompts.
        MFUpdateService.autoUpdate(activity, R.string.app_name, R.drawable.app_icon);
    }
    
    
	
}
