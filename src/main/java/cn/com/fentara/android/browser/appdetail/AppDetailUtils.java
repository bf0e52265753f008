/*
 * Builds an AppDetailInfo from one app's JSON object. Fields shared with list entries come from
 * parseAppInfo, then detail-only fields, screenshot URL lists, and the recommended and same-author
 * entries are read, each entry parsed into a DownloadFile by the same helper. parseAppInfo also
 * sets each entry's download status. It checks the installed state through PackageUtil first, then
 * merges the locally stored download record from one static DownloadDBOperate shared by every
 * call.
 */
package cn.com.fentara.android.browser.appdetail;

import android.content.Context;

import cn.com.fentara.android.browser.model.AppDetailInfo;
import cn.com.fentara.android.browser.utils.PackageUtil;
import cn.com.fentara.android.common.config.Interface;

import com.example.tuesday.down.DownloadDBOperate;
import com.example.tuesday.down.DownloadFile;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppDetailUtils {

	public static final String APP_DETAIL_URL = Interface.APP_DETAIL_URL;
	
	/**
	 * Created on the first parseAppInfo call from whatever Context that call passes, then reused
	 * by all later calls.
	 */
	private static DownloadDBOperate dbOperate;
	
	/**
	 * appJson must not be null. Missing keys fall back to org.json defaults: empty strings, 0 for
	 * ints, NaN for score, and true for isAllowComment.
	 */
	public static AppDetailInfo parseAppDetailInfo(Context ctx, JSONObject appJson) {
		
		AppDetailInfo detailInfo = new AppDetailInfo();
		// Runs first, so the status resolved from the installed check and the download database is
		// already set before the detail-only fields are filled.
		parseAppInfo(ctx, detailInfo, appJson);
		
		detailInfo.setScore((float) appJson.optDouble("score"));
		detailInfo.setType(appJson.optString("type"));
		detailInfo.setVersion(appJson.optString("version"));
		detailInfo.setSize(appJson.optString("size"));
		detailInfo.setDownLoadNums(appJson.optInt("downLoad"));
		detailInfo.setPubDate(appJson.optString("pubDate"));
		detailInfo.setDescribe(appJson.optString("dcrp"));
		detailInfo.setLanguage(appJson.optString("language"));
		detailInfo.setTopicId(appJson.optString("topicId"));
		detailInfo.setAllowComment(appJson.optBoolean("isAllowComment", true));
		detailInfo.setPageName(appJson.optString("package"));
		
		JSONArray imagesJson = appJson.optJSONArray("images");
		if(imagesJson != null) {
			for(int i = 0; i < imagesJson.length(); i ++) {
				detailInfo.getImages().add(imagesJson.optString(i));
			}
		}
		JSONArray bigImagesJson = appJson.optJSONArray("bigImages");
		if(bigImagesJson != null) {
			for(int i = 0; i < bigImagesJson.length(); i ++) {
				detailInfo.getBigImages().add(bigImagesJson.optString(i));
			}
		}
		
		JSONArray recommendJson = appJson.optJSONArray("recommend");
		JSONArray sameAuthorJson = appJson.optJSONArray("sameAuthor");
		
		if(recommendJson != null) {
			for(int i = 0; i < recommendJson.length(); i ++) {
				JSONObject itemJson = recommendJson.optJSONObject(i);
				DownloadFile recommendInfo = new DownloadFile();
				parseAppInfo(ctx, recommendInfo, itemJson);
				detailInfo.getRecommends().add(recommendInfo);
			}
		}
		if(sameAuthorJson != null) {
			for(int i = 0; i < sameAuthorJson.length(); i ++) {
				JSONObject itemJson = sameAuthorJson.optJSONObject(i);
				DownloadFile dFileInfo = new DownloadFile();
				parseAppInfo(ctx, dFileInfo, itemJson);
				detailInfo.getSameAuthors().add(dFileInfo);
			}
		}

		return detailInfo;
	}

	/**
	 * Only a status of -1 or 5 from the installed check is applied. Status 5 returns at once and
	 * skips the database merge. Status -1 and any other value fall through to the stored record.
	 */
	private static void parseAppInfo(Context ctx, DownloadFile detailInfo,
			JSONObject appJson) {
		
		detailInfo.setId(appJson.optString("id"));
		detailInfo.setName(appJson.optString("title"));
		detailInfo.setUrl(appJson.optString("downLoadUrl"));
		detailInfo.setIconUrl(appJson.optString("image"));
		detailInfo.setPakgeName(appJson.optString("package"));
		detailInfo.setVersionCode(appJson.optInt("versionCode"));
		if(dbOperate == null) {
			dbOperate = new DownloadDBOperate(ctx);
		}
		String packageStr = appJson.optString("package");
		if(packageStr != null && packageStr.length() > 0) {
			int statue = PackageUtil.getApkInstalledStatues(packageStr , detailInfo.getVersionCode());
			if (statue == -1){
				detailInfo.setStatus(-1);
			}else if(statue == 5) {
				detailInfo.setStatus(5);
				return;
			}
		}
		
		DownloadFile dFile = dbOperate.getDownloadFile(detailInfo.getId());
		if(dFile != null ) {
			// A record with status 4 whose saved file is gone is reset to 0 and written back, and
			// the method returns without copying it. If the installed check gave -1, it instead
			// falls through: status -1, record 4 and a missing file end with detailInfo status 4.
			if(dFile.getStatus() == 4) {
				File file = new File(dFile.getSavePath());
				if( file == null || !file.exists()) {
					//文件不存在且状态不为-1时，重置本地记录的下载状态
					if(detailInfo.getStatus() != -1) {
						dFile.setStatus(0);
						dbOperate.update(dFile);
						return;
					}
				}
			}
			
			detailInfo.setStatus(dFile.getStatus());
			detailInfo.setCurrentLength(dFile.getCurrentLength());
			detailInfo.setTotalLength(dFile.getTotalLength());
			detailInfo.setSavePath(dFile.getSavePath());
			// Replaces the package name read from JSON with the one stored in the record.
			detailInfo.setPakgeName(dFile.getPakgeName());
		}
	}
	
}
