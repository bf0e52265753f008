/*
 * Classifies connectivity as none, Wi-Fi or other using ConnectivityManager, and decides whether a
 * download may start. canDownload and canDownloadNoToast share one rule. A network must be
 * available, and while JUST_WIFI_LOAD is true that network must be Wi-Fi. canDownload also shows a
 * toast for each refusal.
 */
package com.example.tuesday.down;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import cn.com.fentara.android.browser.utils.ToastUtils;

/**
 * 功能：网络的一些工具方法
 */
public class NetworkUtils {

	/** 无网络 */
	public static final int NETWORK_NONE = 1;

	/** Wifi */
	public static final int NETWORK_WIFI = 2;

	/** 其他网络 */
	public static final int NETWORK_OTHER = 3;
	
	
	/**
	 * A mutable static flag read on every check, so changing it affects all later calls in the
	 * process.
	 */
	public static boolean JUST_WIFI_LOAD = true;// 是否只在WiFi下下载

	/**
	 * 检查网络是否可用
	 */
	public static boolean isNetwork(Context context) {		
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null && cm.getActiveNetworkInfo() != null) {
			return cm.getActiveNetworkInfo().isAvailable();
		}
		return false;
	}

	/**
	 * 检查Wifi是否可用
	 */
	public static boolean isWifiNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				for (NetworkInfo i : info) {
					// Any network whose type name is "WIFI" and which is connected counts, not
					// only the active one.
					if ("WIFI".equals(i.getTypeName()) && i.isConnected()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 获取网络状态
	 */
	public static int getNetworkStatus(Context context) {
		if (isNetwork(context)) {
			if (isWifiNetwork(context)) {
				return NETWORK_WIFI;
			}
			return NETWORK_OTHER;
		}
		return NETWORK_NONE;
	}
	
	/**
	 * 判断检查网络连接状态，并给提示
	 * 1、判断网络可用；2、若当前仅WiFi下获取，判断是否是WiFi
	 */
	public static boolean canDownload(Context context) {
		if(isNetwork(context)){//当前网络可用
			// With JUST_WIFI_LOAD false, any available network passes. With it true, a mobile
			// network is refused with the non-Wi-Fi toast.
			if(JUST_WIFI_LOAD && getNetworkStatus(context) != NETWORK_WIFI){				
				ToastUtils.show(context, "当前网络非wifi环境", Toast.LENGTH_SHORT);
			}else{
				return true;
			}
		}else{//网络不可用 -->Toast提示
			ToastUtils.showNetworkException(context);
		}
		return false;
	}


	/**
	 * 判断检查网络连接状态，不给提示
	 */
	public static boolean canDownloadNoToast(Context context){
		if(isNetwork(context)){//当前网络可用
			if(JUST_WIFI_LOAD && getNetworkStatus(context) != NETWORK_WIFI){				
				return false;
			}else{
				return true;
			}
		}
		return false;
	}
	
}
