package cn.com.fentara.android.browser.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import cn.com.fentara.android.browser.appdetail.AppDetailUtils;
import cn.com.fentara.android.browser.model.AppDetailInfo;
import cn.com.fentara.android.common.config.Interface;
import cn.com.fentara.android.framework.cache.CacheManager;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.common.android.utils.Logs;

import com.example.tuesday.down.DownloadUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScanSDCardUtils {
	// 扫描的根路径
	private static String scanRootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	// 需要扫描的子文件夹
	private static String[] scanChildPath;
	// 各需要扫描的文件夹下的所有文件名
	private static ArrayList<String> fileNames;
	// 返回按条件过滤过的appId集合
	public static ArrayList<String> returnList;
	public Context context;

	public ScanSDCardUtils(Context context) {// 初始化传进来的上下文
		this.context = context;
		getScanPathFromNet();
	}

	// 遍历所有需要扫描的文件路径下的文件
	public ArrayList<String> getAllAppIds() {
		ArrayList<String> allIds = new ArrayList<String>();
		// No folder list yet (a success that was not 200 brings none): nothing to scan.
		if (scanChildPath == null) {
			return allIds;
		}
		for (int i = 0; i < scanChildPath.length; i++) {
			// 拼接完整可扫描路径
			String needScanPath = scanRootPath + scanChildPath[i];
			// Canonical paths resolve ".." and symbolic links, so a listed entry such as "/../x"
			// that leads outside the root is skipped.
			if (!isInsideScanRoot(needScanPath)) {
				continue;
			}
			// null means listing that folder threw; such a folder adds no ids.
			ArrayList<String> ids = getDownLoadAppIds(needScanPath);
			if (ids != null) {
				allIds.addAll(ids);
			}
		}
		return allIds;
	}

	// 判断路径是否位于扫描根路径之下
	private static boolean isInsideScanRoot(String path) {
		try {
			String root = new File(scanRootPath).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// The prefix check includes a trailing separator, so /sdcard2 is not taken as inside
			// /sdcard. An IOException while resolving either path counts as outside.
			return target.equals(root) || target.startsWith(root.endsWith(File.separator) ? root : root + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	// 获取某个具体子路径下的满足条件的appId
	public ArrayList<String> getDownLoadAppIds(String path) {
		try {
			// The static list is replaced for each folder, so the names of one folder are parsed
			// before the next folder is listed.
			fileNames = new ArrayList<String>();
			File f = new File(path);// 创建一个目录
			ScanFilePathAllFiles(f);// 扫描该文件夹下所有文件名
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		return getAppIds(fileNames);
	}

	// 得到所有文件名
	public void ScanFilePathAllFiles(File f) {
		// Only direct entries are listed, not subfolders, and directory names are included until
		// parseFileName filters them. listFiles gives null for a missing or unreadable folder,
		// which yields no names.
		final File[] files = f.listFiles();
		if (files == null)
			return;
		for (int i = 0, count = files.length; i < count; i++) {
			final File file = files[i];
			fileNames.add(file.getName());
		}
	}

	// 解析
	// 满足条件的appIds
	public ArrayList<String> getAppIds(ArrayList<String> fileNames) {
		ArrayList<String> appIds = new ArrayList<String>();
		if (fileNames != null && fileNames.size() > 0) {
			for (int i = 0; i < fileNames.size(); i++) {
				String afterParse = parseFileName(fileNames.get(i));
				if (afterParse != null) {
					appIds.add(afterParse);
				}
			}
		} else {
			return appIds;
		}
		return appIds;
	}

	// 筛选条件:1.含有"appcenter_"和"bind" 2.后缀是apk
	// 注意:apk文件名中app的id标识是"_id.apk"
	@SuppressLint("DefaultLocale")
	public String parseFileName(String fileName) {
		// The checks ignore case. The id is the text between the last '_' and the last '.', e.g.
		// "AppCenter_bind_1234.apk" gives "1234" and "appcenter_bind.apk" gives "bind".
		if (fileName.toLowerCase().contains("appcenter_") && fileName.toLowerCase().endsWith(".apk") && fileName.toLowerCase().contains("bind")) {
			int lastUnderLine = fileName.lastIndexOf("_");
			int endPoint = fileName.lastIndexOf(".");
			String id = fileName.substring(lastUnderLine + 1, endPoint);
			Logs.i("mlgb","符合条件id："+id);
			return id;
		} else {
			return null;
		}
	}

	// 从网络获取要扫描的路径
	public void getScanPathFromNet() {
		String url = Interface.SCAN_CATALOGLIST_URL;
		AsyncDownloadUtils.getJson(context, url, null, new AsyncDownloadUtils.JsonHttpHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				// A success with any other status keeps the previous folder list, which is null on
				// the first run, and the scan below still runs.
				if (statusCode == HttpURLConnection.HTTP_OK) {
					JSONArray pathArray = response.optJSONArray("cataloglist");
					scanChildPath = new String[pathArray.length()];
					for (int i = 0; i < pathArray.length(); i++) {
						String path = pathArray.optString(i);
						scanChildPath[i] = path;
					}
				}
				// The scan happens inside the callback, so returnList is only filled after the
				// request finishes. Each id becomes an app-detail URL with a masterId parameter.
				returnList = getAllAppIds();// 执行扫描的方法
				if (returnList != null && returnList.size() > 0) {
					removeDuplicate(returnList);
					for (int i = 0; i < returnList.size(); i++) {
						// 对查询到的符合条件的id进行下载
						String url = AppDetailUtils.APP_DETAIL_URL + "?masterId=" + returnList.get(i);
						Logs.i("mlgb", "需要下载的链接：" + url);
						toDownload(url);
					}
				} else {
					return;
				}
			}

			// 如果没有网络的情况下用已有资源找找【可能被扫描的路径】
			@Override
			public void onFailure(Context context, Throwable error, String content) {
				// Fallback folder names, each joined to the external storage root before scanning.
				scanChildPath = new String[] { "/UCDownloads", "/QQBrowser/Download", "/LXDOWNLOAD/DOWNLOAD", "/qihoo_browser/download", "/AnTutuBrowser/download",
						"/Boat_Browser_Cn/downloads", "/cmsurfclient/downloads", "/MxBrowser/Downloads", "/TTDownload/installapk", "/TDDOWNLOAD",
						"/DolphinBrowserCN/download", "/Dolphin_Browser_Mini/download", "/ydBrowser/download", "/360Browser/download", "/Download/2345浏览器下载/安装包",
						"/Download/APK", "/Download/Other", "/MyFavorite", "/QQBrowser/安装包", "/apc/ApcBrowser/downloads", "/baidu/SearchBox/downloads",
						"/baidu/flyflow/downloads", "/cowry/download", "/data/internal_memory", "/download", "/hao123/down/apk", "/kbrowser/download/App", "/下载/Download",
						"/下载/Other", "/我的下载", "/我的下载/浏览器/其他", "/话机U盘/Download" };
				// The parent handler runs after the fallback list is set and before the scan
				// starts.
				super.onFailure(context, error, content);
				returnList = getAllAppIds();// 执行扫描的方法
				if (returnList != null && returnList.size() > 0) {
					removeDuplicate(returnList);
					for (int i = 0; i < returnList.size(); i++) {
						// 对查询到的符合条件的id进行下载
						String url = AppDetailUtils.APP_DETAIL_URL + "?masterId=" + returnList.get(i);
						toDownload(url);
					}
				} else {
					return;
				}
			}
		});
	}

	// 下载
	public void toDownload(String url) {
		// The detail JSON is requested with CacheParams(CACHE_INTERNAL, true), using the
		// application context.
		CacheParams params = new CacheParams(CacheManager.CACHE_INTERNAL, true);
		AsyncDownloadUtils.getJson(context.getApplicationContext(), url, params, new AsyncDownloadUtils.JsonHttpHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				// Parsing and the download start on a new thread for each response, off the
				// callback's thread.
				new Thread() {
					@Override
					public void run() {
						AppDetailInfo appInfo = AppDetailUtils.parseAppDetailInfo(context, response);//解析json
						DownloadUtils.onClickDown(context,appInfo);//下载
					}
				}.start();
			}
		});
	}

	// 去除相同元素
	public void removeDuplicate(ArrayList<String> arlist) {
		// Keeps the first occurrence of each value. The inner loop runs from the end down to i+1,
		// so a removal never shifts an index that is still to be visited. Example: [a,b,a,b] loses
		// index 2 while i is 0, then the last b while i is 1, leaving [a,b].
		for (int i = 0; i < arlist.size() - 1; i++) {
			for (int j = arlist.size() - 1; j > i; j--) {
				if (arlist.get(j).equals(arlist.get(i))) {
					arlist.remove(j);
				}
			}
		}
	}
}
