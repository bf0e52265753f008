/*
 * Builds an update-check request from installed packages, posts it with AsyncHttpClient, parses
 * the JSON reply on a worker thread, and marks or drops entries using the download database and an
 * ignore table before returning them through a Handler. getUpdateInfoFromService joins callers
 * into a static list so concurrent requests from different instances share one network call;
 * checkUpdate(handler, packageName) sends a single package and reports to one per-instance
 * handler. The load tasks must fill localPackageInfos before parsing, because version lookup and
 * getLocalPackageInfos read it. Ignore choices are kept in a SQLite table reached through
 * Env.dbHelper.
 */
package cn.com.fentara.android.browser.manage.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.com.fentara.android.browser.model.UpdateAppInfo;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.config.Interface;
import cn.com.fentara.android.framework.http.client.AsyncHttpClient;
import cn.com.fentara.android.framework.http.client.AsyncHttpResponseHandler;
import cn.com.fentara.android.framework.http.client.RequestParams;

import com.example.tuesday.down.DownloadDBOperate;
import com.example.tuesday.down.DownloadFile;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新的工具类，主要提供两种更新的使用场景。
 */

public class UpdateUtil {

	/**
	 * 主要用于更新通知接口。
	 */

	public interface UpdateInfoHandler {

		/**
		 * 
		 * @Title: onSuccess
		 * @Description: 成功获取到更新信息
		 */
		public void onSuccess(List<UpdateAppInfo> updateAppInfos);

		/**
		 * Called for a transport failure, a non-200 status, unparseable JSON or a missing "data"
		 * array.
		 */
		public void onFailue();
	}

	private Context context;
	/**
	 * Callback for the single-package flow; cleared after one delivery, and a later call on the
	 * same instance overwrites it.
	 */
	private UpdateInfoHandler checkUpdateHandler;
	/**
	 * True only on the instance that started the shared load; only that instance's handler drains
	 * the shared list.
	 */
	private boolean loadingAll = false;
	/**
	 * Null until a load task runs on this instance, in which case getLocalPackageInfos returns
	 * null.
	 */
	private List<PackageInfo> localPackageInfos;
	/**
	 * Last parsed list before filtering, reused by onApkDelete.
	 */
	private List<UpdateAppInfo> serviceAppInfos;
	/**
	 * Static, so it gates the shared load across all instances; reset only by the owning
	 * instance's handler.
	 */
	private static boolean isLoading = false;
	private static final int PARSE_SUCCESS = 0;
	private static final int PARSE_FAIL = 1;
	private static final String UPDATE_URL = Interface.CHECK_UPDATE_URL;
	private static final String TABLE_NAME = "user_ignore_update_data";
	/**
	 * Callers waiting for the shared load; guarded by its own monitor when adding and draining.
	 */
	private static List<UpdateInfoHandler> serviceDataHandlers = new ArrayList<UpdateUtil.UpdateInfoHandler>();

 	public UpdateUtil(Context context) {
		this.context = context;
 	}

	/**
	 * 
	 * @Title: getLocalPackageInfos
	 * @Description: 通过更新的数据来从设备里找到对应的
	 * @param updateAppInfos
	 * @return
	 */

	public List<PackageInfo> getLocalPackageInfos(List<UpdateAppInfo> updateAppInfos) {
		// For each update entry, takes the first installed package with the same name, keeping
		// update order and dropping entries not installed: updates [a, b] against installed [b, c]
		// give [b].
		List<PackageInfo> infos = null;
		if (null != updateAppInfos && null != localPackageInfos) {
			infos = new ArrayList<PackageInfo>();
			for (UpdateAppInfo updateAppInfo : updateAppInfos) {
				for (PackageInfo localPackageInfo : localPackageInfos) {
					if (localPackageInfo.packageName.equals(updateAppInfo.getPakgeName())) {
						infos.add(localPackageInfo);
						break;
					}
				}
			}
		}
		return infos;
	}

	/**
	 * 
	 * @Title: checkUpdate
	 * @Description: 检测更新
	 * @param context
	 * @param handler
	 * @return: void
	 */

	public static void checkUpdate(Context context, UpdateInfoHandler handler) {
		UpdateUtil manager = new UpdateUtil(context);
		manager.getUpdateInfoFromService(handler);
	}

	/**
	 * 
	 * @Title: parseJSON
	 * @Description: 解析从服务器端获取的JSON数据
	 * @param response
	 * @return: void
	 */

	private void parseJSON(final String response) {
		// Parsing runs on a new thread because it also reads the download and ignore databases;
		// results go back through parseDataHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<UpdateAppInfo> updateApps = new ArrayList<UpdateAppInfo>();
				JSONObject object;
				try {
					object = new JSONObject(response);
				} catch (JSONException e) {
					e.printStackTrace();
					parseDataHandler.sendEmptyMessage(PARSE_FAIL);
					return;
				}
				// optJSONArray yields null when "data" is missing or not an array, which is
				// reported as failure.
				JSONArray results = object.optJSONArray("data");
				if (null == results) {
					parseDataHandler.sendEmptyMessage(PARSE_FAIL);
					return;
				}
				for (int i = 0; i < results.length(); i++) {
					JSONObject jsonItem = results.optJSONObject(i);
					UpdateAppInfo appInfo = new UpdateAppInfo();
					appInfo.setId(jsonItem.optString("id"));
					// Entries with either of these two ids are skipped.
					if (appInfo.getId().equals("355372") || appInfo.getId().equals("355954")) {
						continue;
					}
					appInfo.setName(jsonItem.optString("title"));//应用名
					appInfo.setUrl(jsonItem.optString("downLoadUrl"));//下载地址
					appInfo.setIconUrl(jsonItem.optString("image"));//icon地址
					appInfo.setPakgeName(jsonItem.optString("package"));//包名
					appInfo.setVersion(jsonItem.optString("version"));//版本号
					appInfo.setVersionCode(jsonItem.optInt("versionCode"));
					// Installed versionName of the package, or "" if it is not in
					// localPackageInfos.
					appInfo.setOldVersion(searchVersionName(appInfo.getPakgeName()));//查找本地对应版本号
					appInfo.setSize(jsonItem.optString("size"));//下载文件大小 
					appInfo.setDownloadCount(jsonItem.optString("downLoad"));//下载次数
					updateApps.add(appInfo);
				}
				// The unfiltered list is kept while the message carries the filtered one.
				serviceAppInfos = updateApps;
				Message message = new Message();
				message.what = PARSE_SUCCESS;
				message.obj = checkLoadedAndIgnoredApk(context, updateApps);
				parseDataHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * 
	 * @Title: getUpdateInfoFromService
	 * @Description: 获取更新信息的异步请求
	 * @param handler
	 * @return: void
	 */

	public void getUpdateInfoFromService(UpdateInfoHandler handler) {
		// The handler is queued even when a load is already running, so it receives that load's
		// result.
		synchronized (serviceDataHandlers) {
			serviceDataHandlers.add(handler);
		}
		// Only a caller that finds no load running starts one and becomes its owner.
		if (!isLoading) {
			isLoading = true;
			loadingAll = true;
			new LoadAppInfos().execute();
		}
	}

	/**
	 * 单个应用的升级
	 * 
	 * @param handler
	 * @param packageName
	 *            根据包名查找的更新信息
	 */
	public void checkUpdate(UpdateInfoHandler handler, String packageName) {
		this.checkUpdateHandler = handler;
		new LoadAppInfo().execute(packageName);
	}
	
	/**
	 * 当接受到卸载的广播时 调用
	 * @param handler
	 * @param deletePackageName
	 */
	public void onApkDelete(UpdateInfoHandler handler, List<String> deletePackageName) {
		// Re-filters the last unfiltered list (an empty list if there is none), resets status to
		// -1 and length to 0 for removed packages, and hands the whole list to the handler.
		List<UpdateAppInfo> appInfos = checkLoadedAndIgnoredApk(context, serviceAppInfos);
		for (int i = 0; i < appInfos.size(); i++) {
			UpdateAppInfo appInfo = appInfos.get(i);
			if (deletePackageName.contains(appInfo.getPakgeName())) {
				appInfo.setStatus(-1);
				appInfo.setCurrentLength(0);
			}
		}
		if (null != handler) {
			handler.onSuccess(appInfos);
		}
	}

	/**
	 * 接受来自服务端数据并解析后之后发送的消息
	 */
	private Handler parseDataHandler = new Handler() {
		// Created without a Looper, so it runs on the thread that built this UpdateUtil, and every
		// callback arrives there.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case PARSE_SUCCESS:
				// The owner calls every queued handler, then clears the list and both flags so the
				// next call starts a new load.
				if (loadingAll) synchronized (serviceDataHandlers) {
					for (int i = 0; i < serviceDataHandlers.size(); i++) {
						serviceDataHandlers.get(i).onSuccess((List<UpdateAppInfo>) msg.obj);
					}
					serviceDataHandlers.clear();
					isLoading = false;
					loadingAll = false;
				}

				// The single-package callback is served separately; one instance can serve both
				// flows from the same message.
				if (checkUpdateHandler != null) {
					checkUpdateHandler.onSuccess((List<UpdateAppInfo>) msg.obj);
					checkUpdateHandler = null;
				}
				break;
			case PARSE_FAIL:
				if (loadingAll) synchronized (serviceDataHandlers) {
					for (int i = 0; i < serviceDataHandlers.size(); i++) {
						serviceDataHandlers.get(i).onFailue();
					}
					serviceDataHandlers.clear();
					isLoading = false;
					loadingAll = false;
				}

				if (checkUpdateHandler != null) {
					checkUpdateHandler.onFailue();
					checkUpdateHandler = null;
				}
				break;
			default:
				break;
			}

		};

	};

	/**
	 * 获取所有非系统应用更新信息的异步请求
	 */

	private class LoadAppInfos extends AsyncTask<Void, Void, String> {
		protected String doInBackground(Void... params) {
			JSONObject request = new JSONObject();// 请求参数
			JSONArray apps = new JSONArray();// 请求的数据
			try {
				localPackageInfos = new ArrayList<PackageInfo>();
				List<PackageInfo> tmpInfos = context.getPackageManager().getInstalledPackages(0);
				for (int i = 0; i < tmpInfos.size(); i++) {
					PackageInfo appInfo = tmpInfos.get(i);
					// A zero FLAG_SYSTEM bit means a non-system app; only these are sent and kept
					// in localPackageInfos.
					if ((appInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {// 判断非系统应用
						localPackageInfos.add(appInfo);
						JSONObject app = new JSONObject();
						// versionCode is sent as a string.
						app.put("versionCode", appInfo.versionCode + "");
						app.put("package", appInfo.packageName);
						apps.put(app);
					}
				}
				request.put("apps", apps);
			} catch (Exception e) {
				e.printStackTrace();
				// An empty string tells onPostExecute the request could not be built.
				return "";
			}
			return request.toString();
		}

		protected void onPostExecute(String result) {
			// Routes build failure through the HTTP failure path, so callers get onFailue.
			if (TextUtils.isEmpty(result)) {
				serviceHandler.onFailure(null, null);
			} else {
				RequestParams params = new RequestParams();
				// The whole JSON document goes in a single form field named "apps".
				params.put("apps", result);
				AsyncHttpClient.getHttpClientInstance().post(UPDATE_URL, params, serviceHandler);
			}
		}
	}

	/**
	 * 客户端请求后对应的回调接口 返回的是JSON字符串
	 */
	private AsyncHttpResponseHandler serviceHandler = new AsyncHttpResponseHandler() {
		public void onSuccess(int statusCode, String content) {
			// Only a 200 reply is parsed; any other status is reported as failure.
			if (statusCode == HttpURLConnection.HTTP_OK) {
				parseJSON(content);
				return;
			}
			parseDataHandler.sendEmptyMessage(PARSE_FAIL);
		}

		public void onFailure(Throwable error, String content) {
			parseDataHandler.sendEmptyMessage(PARSE_FAIL);
		}
	};

	/**
	 * 
	 * <p>
	 * 单应用的异步请求
	 * </p>
	 */
	private class LoadAppInfo extends AsyncTask<String, Void, String> {
		protected String doInBackground(String... params) {
			JSONObject request = new JSONObject();// 请求参数
			JSONArray apps = new JSONArray();// 请求的数据
			// Replaces the list with at most this one package, so version lookups see only it.
			localPackageInfos = new ArrayList<PackageInfo>();
			PackageInfo packageInfo;
			try {
				packageInfo = context.getPackageManager().getPackageInfo(params[0], PackageManager.GET_META_DATA);
				if (null != packageInfo) {
					JSONObject app = new JSONObject();
					localPackageInfos.add(packageInfo);
					app.put("versionCode", packageInfo.versionCode + "");
					app.put("package", packageInfo.packageName);
					apps.put(app);
					request.put("apps", apps);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}
			return request.toString();
		}

		protected void onPostExecute(String result) {
			if (TextUtils.isEmpty(result)) {
				serviceHandler.onFailure(null, null);
			} else {
				RequestParams requestParams = new RequestParams();
				requestParams.put("apps", result);
				AsyncHttpClient.getHttpClientInstance().post(UPDATE_URL, requestParams, serviceHandler);
			}
		}
	}

	private String searchVersionName(String packageName) {
		// Linear scan by package name; "" when no match.
		for (PackageInfo info : localPackageInfos) {
			if (info.packageName.equals(packageName)) {
				return info.versionName;
			}
		}
		return "";
	}

	/**
	 * 
	 * @Title: checkLoadedAndIgnoredApk
	 * @Description: 检测更新对应的是否是正在下载的或者是忽略更新的
	 * @param context
	 * @param updateApps
	 * @return
	 * @return: List<UpdateAppInfo>
	 */
	private List<UpdateAppInfo> checkLoadedAndIgnoredApk(Context context, List<UpdateAppInfo> updateApps) {
		List<UpdateAppInfo> appInfos = null;
		// Null or empty input gives an empty list, never null.
		if (null != updateApps && updateApps.size() != 0) {
			appInfos = new ArrayList<UpdateAppInfo>();
			DownloadDBOperate dbOperate = new DownloadDBOperate(context);
			List<DownloadFile> dbDatas = dbOperate.getAllDownloadFile();
			List<UpdateAppInfo> ignordDatas = getAllIgnoreData();
			for (int i = 0; i < updateApps.size(); i++) {
				UpdateAppInfo appInfo = updateApps.get(i);
				// List.contains relies on UpdateAppInfo's equals to match against the ignore rows.
				if (ignordDatas.contains(appInfo)) {
					continue;
				}
				for (int j = 0; j < dbDatas.size(); j++) {
					// For a download row with the same id: status 4 with an existing file copies
					// status 4 and the path; status 4 with a missing file moves to the next row;
					// status 1 copies status 1 and the path. Every entry not ignored is kept
					// whatever the rows say.
					if (appInfo.getId().equals(dbDatas.get(j).getId())) {// 把状态为完成的过滤掉
						if (dbDatas.get(j).getStatus() == 4) {
							File saveFile = new File(dbDatas.get(j).getSavePath());
							if (null != saveFile && saveFile.exists()) {
								appInfo.setStatus(4);
								appInfo.setSavePath(dbDatas.get(j).getSavePath());
								break;
							}
							continue;
						}
						if (dbDatas.get(j).getStatus() == 1) {
							appInfo.setStatus(1);
							appInfo.setSavePath(dbDatas.get(j).getSavePath());
							break;
						}
					}
				}
				appInfos.add(appInfo);
			}
		} else {
			appInfos = new ArrayList<UpdateAppInfo>();
		}

		return appInfos;
	}

	/**
	 * 
	 * @Title: addIgnoreData2DB
	 * @Description: 把忽略升级的数据放入数据库
	 * @param appInfo
	 * @return: void
	 */

	public static void addIgnoreData2DB(UpdateAppInfo appInfo) {
		ContentValues values = new ContentValues();
		values.put("package_name", appInfo.getPakgeName());
		values.put("old_version_name", appInfo.getOldVersion());
		values.put("new_version_name", appInfo.getVersion());
		values.put("new_version_code", appInfo.getVersionCode());
		SQLiteDatabase db = Env.dbHelper.getWritableDatabase();
		// Update first, insert only when no row matched, keeping one row per package name.
		int count = db.update(TABLE_NAME, values, "package_name" + "=?", new String[] { appInfo.getPakgeName() });
		if (count == 0) {
			db.insert(TABLE_NAME, null, values);
		}
	}

	/**
	 * 
	 * @param appInfos
	 */
	public static void addIgnoreData2DB(List<UpdateAppInfo> appInfos) {
		if (null != appInfos) {
			for (int i = 0; i < appInfos.size(); i++) {
				UpdateAppInfo appInfo = appInfos.get(i);
				addIgnoreData2DB(appInfo);
			}
		}
	}

	/**
	 * 
	 * @Title: getAllIgnoreData
	 * @Description: 从后台数据里面得到忽略更新的数据
	 * @return
	 * @return: List<UpdateAppInfo>
	 */

	private static List<UpdateAppInfo> getAllIgnoreData() {
		List<UpdateAppInfo> datas = new ArrayList<UpdateAppInfo>();
		SQLiteDatabase db = Env.dbHelper.getWritableDatabase();
		// Reads every row; each entry holds only the package name and the version fields.
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			UpdateAppInfo data = new UpdateAppInfo();
			data.setPakgeName(cursor.getString(cursor.getColumnIndex("package_name")));
			data.setOldVersion(cursor.getString(cursor.getColumnIndex("old_version_name")));
			data.setVersion(cursor.getString(cursor.getColumnIndex("new_version_name")));
			data.setVersionCode(cursor.getInt(cursor.getColumnIndex("new_version_code")));
			datas.add(data);
		}
		cursor.close();
		return datas;
	}

}
