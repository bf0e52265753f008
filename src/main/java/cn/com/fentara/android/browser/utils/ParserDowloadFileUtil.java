/*
 * Turns a server response into DownloadFile entries and merges each with its stored database
 * record and its install state. getDownloadFiles reads the "data" array and fills a fresh entry
 * per item with status 0 and percent -1. It then passes the entry to getDownloadFile, which copies
 * progress fields from a record with the same id and applies the status from PackageUtil.
 */
package cn.com.fentara.android.browser.utils;

import android.text.TextUtils;

import cn.com.fentara.android.common.config.Env;

import com.example.tuesday.down.DownloadFile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParserDowloadFileUtil {

	public static List<DownloadFile> getDownloadFiles(JSONObject response,List<DownloadFile> allDbDate){

		List<DownloadFile> mDownFileList=new ArrayList<DownloadFile>();
      	    if(response!=null){
               JSONArray jarray = response.optJSONArray("data");
		        // A missing or non-array "data" makes optJSONArray return null, so the loop ends
		        // at once and an empty list is returned.
		        for (int i = 0; jarray != null && i < jarray.length(); i++) {
                   JSONObject obj = jarray.optJSONObject(i);
		           DownloadFile mdownFile=new DownloadFile();
		        	 
		        	mdownFile.setName(obj.optString("title"));
		        	mdownFile.setPakgeName(obj.optString("package"));
		        	mdownFile.setStatus(0);
		        	mdownFile.setPercent(-1);

		        	mdownFile.setId(obj.optString("id"));
		        	// these ids are excluded from the list
		        	if (mdownFile.getId().equals("355372") || mdownFile.getId().equals("355954")){
                        continue;
                    }
					mdownFile.setIconUrl(obj.optString("image"));
		        	mdownFile.setUrl(obj.optString("downLoadUrl"));
		        	mdownFile.setScore(obj.optInt("score"));
		        	mdownFile.setSize(obj.optString("size"));
		        	mdownFile.setDownLoadNums(obj.optInt("downLoad"));
		        	mdownFile.setVersionCode(obj.optInt("versionCode"));
		        	// The default save path is set before merging so a matching database record
		        	// can overwrite it.
		        	mdownFile.setSavePath(Env.apkSaveFile.getAbsolutePath());
		        	mDownFileList.add(getDownloadFile(mdownFile, allDbDate));
		        }

            }

		return mDownFileList;

	}

	 public static DownloadFile getDownloadFile(DownloadFile df,List<DownloadFile> allDbDate){
	    	if(df!=null){
	        	String id=df.getId();
	          	if(!TextUtils.isEmpty(id)){
	        		// The scan does not stop at a match, so if several records share the id, the
	        		// last one wins.
	        		for(int i=0;i<allDbDate.size();i++){
	        			if(id.equals(allDbDate.get(i).getId())){
	        				DownloadFile temp=allDbDate.get(i);
	        				df.setStatus(temp.getStatus());
	        				df.setPercent(temp.getPercent());
	        				df.setSavePath(temp.getSavePath());
	        				df.setTotalLength(temp.getTotalLength());
	        				df.setCurrentLength(temp.getCurrentLength());
	        			}
	        		}

	        		int statues=PackageUtil.getApkInstalledStatues(df.getPakgeName(), df.getVersionCode());

	        		// Status 5 (installed with a sufficient version) always overrides the stored
	        		// status, while -1 (older version installed) is applied only while the status
	        		// is still 0.
	        		if(statues==5){
	        			df.setStatus(statues);

	        		}else if(statues==-1&&df.getStatus()==0){
	        			df.setStatus(-1);
	        		}
             }
	    	}
    	return df;
	 }
}
