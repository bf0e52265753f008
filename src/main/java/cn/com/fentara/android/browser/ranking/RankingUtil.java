/*
 * Turns server JSON into DownloadFile lists and overlays local download state and install status
 * on each entry. Both getRankingData overloads read the "data" array. The three-argument overload
 * also stamps a section title and a 1-based rank. getSpecialRankingData calls it for each element
 * of "categorys" and concatenates the results in order. Every parsed entry passes through
 * getDownloadFile, which copies database fields matched by id and then adjusts the status from
 * PackageUtil's install check; updateDate reruns that merge on an existing list.
 */
package cn.com.fentara.android.browser.ranking;

import android.text.TextUtils;

import cn.com.fentara.android.browser.utils.PackageUtil;
import cn.com.fentara.android.common.config.Env;

import com.example.tuesday.down.DownloadFile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankingUtil {
	/**
	 * Returns an empty list when object is null or has no "data" array. When entries exist,
	 * allDbDate is iterated for each one.
	 */
	public static List<DownloadFile> getRankingData(JSONObject object, List<DownloadFile> allDbDate){
		List<DownloadFile> mDownFileList = new ArrayList<DownloadFile>();
		if(object!=null){
			 JSONArray array = object.optJSONArray("data");
			 for (int i = 0; array != null && i < array.length(); i++) {
				 JSONObject obj = array.optJSONObject(i);
				 DownloadFile mdownFile = parseDownloadFile(obj);
				 mDownFileList.add(getDownloadFile(mdownFile, allDbDate));
			 }
		}
		 return mDownFileList;
	}
	
	public static List<DownloadFile> getRankingData(JSONObject object, List<DownloadFile> allDbDate,String tittle){
		List<DownloadFile> mDownFileList = new ArrayList<DownloadFile>();
		if(object!=null){
			 JSONArray array = object.optJSONArray("data");
			 for (int i = 0; array != null && i < array.length(); i++) {
				 JSONObject obj = array.optJSONObject(i);
				 DownloadFile mdownFile = parseDownloadFile(obj);
				 mdownFile.setSection(tittle);
				 // The rank restarts at 1 on every call, so each category of the special list is
				 // numbered on its own. For example, two categories of two items give positions 1,
				 // 2, 1, 2.
				 mdownFile.setPosition(i+1);
				 mDownFileList.add(getDownloadFile(mdownFile, allDbDate));
			 }
		}
		 return mDownFileList;
	}
	
	
	private static DownloadFile parseDownloadFile(JSONObject obj){
		DownloadFile mdownFile = new DownloadFile();
		mdownFile.setName(obj.optString("title"));
		mdownFile.setPakgeName(obj.optString("package"));
		// Defaults are status 0, percent -1 and a save path under Env.apkSaveFile; getDownloadFile
		// overwrites them when the database holds the same id.
		mdownFile.setStatus(0);
		mdownFile.setPercent(-1);
		mdownFile.setId(obj.optString("id"));
		mdownFile.setIconUrl(obj.optString("image"));
		mdownFile.setUrl(obj.optString("downLoadUrl"));
		mdownFile.setScore(obj.optInt("score"));
		mdownFile.setSize(obj.optString("size"));
		mdownFile.setDownLoadNums(obj.optInt("downLoad"));
		mdownFile.setSavePath(Env.apkSaveFile.getAbsolutePath());
		// versionCode falls back to 0 when the key is missing.
		mdownFile.setVersionCode(obj.optInt("versionCode",0));
		return mdownFile;
	}
	
	public static List<DownloadFile> getSpecialRankingData(JSONObject object, List<DownloadFile> allDbDate){
		List<DownloadFile> mDownFileList = new ArrayList<DownloadFile>();
		if(object!=null){
			JSONArray array =  object.optJSONArray("categorys");
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				String tittle = obj.optString("title");
				List<DownloadFile> files = getRankingData(obj, allDbDate, tittle);
				mDownFileList.addAll(files);
			}
		}
		return mDownFileList;
	}
	
	/**
	 * 数据库里面有相同ID 
	 * 赋值，百分比，已下载，下载中，更新中，下载耽搁
	 * @param df
	 * @param allDbDate
	 * @return
	 */
	private static DownloadFile getDownloadFile(DownloadFile df,List<DownloadFile> allDbDate){
		// Fields are copied from every database record with an equal id, so when ids repeat the
		// last match wins. An empty id skips the lookup entirely.
		if(df != null){
			String id = df.getId();
			if(!TextUtils.isEmpty(id)){
				for (int i = 0; i < allDbDate.size(); i++) {
					if(id.equals(allDbDate.get(i).getId())){
						DownloadFile temp = allDbDate.get(i);
						df.setStatus(temp.getStatus());
						df.setPercent(temp.getPercent());
						df.setSavePath(temp.getSavePath());
						df.setTotalLength(temp.getTotalLength());
						df.setCurrentLength(temp.getCurrentLength());
					}
				}
			}
		}
		// Traced cases: a stored status of -1 or 5 becomes 0 when installStatus is -1000. An
		// installStatus of 5 always replaces the status. An installStatus of -1 replaces only a
		// status of 0. Every other combination keeps the status taken from the database or parser.
		int installStatus = PackageUtil.getApkInstalledStatues(df.getPakgeName(),df.getVersionCode());
		if (installStatus == -1000 && df.getStatus() == -1) {
			df.setStatus(0);
		} else if (installStatus == -1000 && df.getStatus() == 5) {// 数据库状态为已安装，判断到卸载状态后更新数据库状态
			df.setStatus(0);
		} else if (installStatus == 5) {
			df.setStatus(installStatus);
		} else if (installStatus == -1 && df.getStatus() == 0) {// 都是未安装状态更新数据库状态
			df.setStatus(installStatus);
		} 
		return df;
	}

	public static void updateDate(List<DownloadFile> datas, List<DownloadFile> allDbDate) {
		// Each element is replaced in place by its merged result, so callers see the update
		// through the same list.
		int n = datas.size();
		for (int i = 0; i < n; i++) {
			DownloadFile file = getDownloadFile(datas.get(i),allDbDate);
			datas.set(i, file);
		}
	}
	
}
