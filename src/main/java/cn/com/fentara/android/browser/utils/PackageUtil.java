/*
 * Keeps a process-wide map from installed package name to version code, filled from PackageManager
 * and then updated by addPackage and removePackage. isInstalled and getApkInstalledStatues answer
 * from this map alone, without asking the system, so they report not installed until
 * initInstalledPackages or a lazy add or remove has filled it.
 */
package cn.com.fentara.android.browser.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取指定包名的应用app是否安装
 *
 */
public class PackageUtil {
	private static Map<String, Integer> packageNames = null;


	/**
	 * 初始化PackageNames变量：获取所有已安装app的包名及版本号将其添加到Map<String, Integer>
	 * @param context
	 */
	public static void initInstalledPackages(Context context){
		try {
			PackageManager pm = context.getPackageManager();
			List<PackageInfo> pinfo = pm.getInstalledPackages(PackageManager.GET_META_DATA);
			// The old map is emptied before being replaced, so a reference obtained earlier
			// through getPackageNames becomes empty as well.
			if(packageNames != null){
				packageNames.clear();
			}
			packageNames = new HashMap<String, Integer>();
			if(pinfo!=null){
				for (int i = 0; i < pinfo.size(); i++) {
					String pn = pinfo.get(i).packageName;
					int versionCode = pinfo.get(i).versionCode;
					packageNames.put(pn, versionCode);				
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加指定包名到PackageNames变量
	 * @param context
	 * @param packageName
	 */
	public static synchronized void addPackage(Context context, String packageName){
		if(packageNames == null){
			initInstalledPackages(context);
		}
		if(packageName != null && !packageName.equals("")){
			try {
				// getPackageInfo throws when the package is not installed; the exception is
				// printed and the map is left unchanged.
				PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
				packageNames.put(packageName, info.versionCode);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 从PackageNames变量删除指定包名
	 * @param context
	 * @param packageName
	 */
	public static synchronized void removePackage(Context context, String packageName){
		if(packageNames == null){
			initInstalledPackages(context);
		}
		if(packageName != null && !packageName.equals("")){
			packageNames.remove(packageName);
		}	
	}

	/**
	 * 判断是否存在该包名且版本号不低于versionCode
	 * @param packageName
	 * @return
	 */
	public static boolean isInstalled(String packageName,int versionCode){
		if(packageNames != null){
			// The check uses >=, so an installed version equal to the required one counts as
			// installed.
			return packageNames.containsKey(packageName)&&(packageNames.get(packageName)>=versionCode);
		}
		return false;
	}
	/**
	 * 获取app安装状态
	 * @param packageName
	 * @param versionCode
	 * @return 5 已安装 / -1 版本较低 / -1000 未安装
	 */
	public static int getApkInstalledStatues(String packageName,int versionCode){
		   // Example: with version 12 recorded, a required version of 10 or 12 gives 5, 15 gives
		   // -1, and an unrecorded package gives -1000.
		   if(packageName==null||packageNames==null||!packageNames.containsKey(packageName)){
			   return -1000;
		   }else if(packageNames.get(packageName)>=versionCode){return 5;
		   }else{return -1;
		   }
			
		
	}



	public static Map<String, Integer> getPackageNames() {
		return packageNames;
	}


	public static void setPackageNames(Map<String, Integer> packageNames) {
		PackageUtil.packageNames = packageNames;
	}

}
