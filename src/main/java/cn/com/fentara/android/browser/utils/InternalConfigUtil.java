/*
 * Downloads a JSON document over HTTP, saves it as a file in the app's internal files directory,
 * and reads such files back, falling back to a bundled asset of the same name. The request
 * callback passes the body to onSuccessed, which uses getJsonType to choose object or array
 * parsing and the matching save method, or calls saveFailure. getStringByFile prefers the local
 * file and uses the asset when the local text is missing or empty; getJsonObjectByFile adds a
 * second asset fallback when the local text is not a valid JSON object.
 */
package cn.com.fentara.android.browser.utils;

import android.content.Context;

import cn.com.fentara.android.framework.http.client.AsyncHttpClient;
import cn.com.fentara.android.framework.http.client.AsyncHttpResponseHandler;
import cn.com.fentara.android.framework.cache.CacheManager;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.common.android.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InternalConfigUtil {


	/**
	 *从网络获取json数据并根据数据类型存储到本地
	 * @param mcontext  
	 * @param url 请求json的url地址
	 * @param fileName 数据存储到本地的json文件名
	 */
    public static void loadDataSaveToLocal(final Context mcontext,String url,String fileName){
     	CacheParams cacheParams=new CacheParams(CacheManager.CACHE_SDCARD, true);
     	final String filename=fileName;
		AsyncHttpClient.getHttpClientInstance().getHttpClientAndFixedThreadPool(1).get(mcontext, url,cacheParams,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String serverData) {
				InternalConfigUtil.onSuccessed(mcontext,serverData,filename);

			}
			@Override
			public void onFailure(Throwable error, String content) {
				// On request failure the file is only made to exist; content saved by an earlier
				// success is kept.
				InternalConfigUtil.saveFailure(mcontext,filename);

			}
		});

    }


	/**
	 * A body starting with '{' is parsed as an object and one starting with '[' as an array;
	 * anything else, including null or blank, goes to saveFailure. A parse error also goes to
	 * saveFailure, but an IOException from the write is only printed.
	 */
	private static void onSuccessed(Context mcontext,String json,String filename) {
		JSON_TYPE type=InternalConfigUtil.getJsonType(json);
		switch(type){
		case JSON_OBJECT:
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(json);
				if (jsonObject != null) {
					try {
						InternalConfigUtil.saveJsonObjectToLocal(mcontext, jsonObject, filename);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
				InternalConfigUtil.saveFailure(mcontext, filename);

			}
			break;
		case JSON_ARRAY:
			JSONArray jsonArray= null;
			try {
				jsonArray = new JSONArray(json);
				if (jsonArray != null) {
					try {
						InternalConfigUtil.saveJsonArrayToLocal(mcontext, jsonArray, filename);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
				InternalConfigUtil.saveFailure(mcontext, filename);

			}
			break;
		case JSON_ERROR:
			  InternalConfigUtil.saveFailure(mcontext, filename);
			break;
		}

	}



	/**
	 * A null object makes saveJsonObjectToLocal create the file if absent and write nothing, so
	 * earlier content stays.
	 */
	private static void saveFailure(Context mcontext,String filename) {
		try {
			InternalConfigUtil.saveJsonObjectToLocal(mcontext, null, filename);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}



	/**
	 * @title:saveJsonObjectToLocal
	 * @param：@param json 输入参数
	 * @param：@param filename 输入参数
	 * @return：void
	 */
	public static  void saveJsonObjectToLocal(Context mcontext,JSONObject json,String fileName) throws IOException{
		// With a null context nothing happens, not even file creation.
		if(mcontext!=null){
			File file=new File(mcontext.getFilesDir().getPath()+File.separator+fileName);
			if (!file.exists()) {
				// The file is created even when json is null, so readers later find an existing,
				// possibly empty file.
				file.createNewFile();
			}
			if(json != null){
				// append=false truncates the file, so each save replaces the whole content.
				FileOutputStream fos=new FileOutputStream(file, false);
				try {
					fos.write((""+json.toString()).getBytes("UTF-8"));
				} finally {
					fos.close();
				}
			}
		}
	}


	/**
	 * @title:saveStringToLocal
	 * @param：@param json 输入参数
	 * @param：@param filename 输入参数
	 * @return：void
	 */
	public static  void saveStringToLocal(Context mcontext,String json,String fileName) throws IOException{
		if(mcontext!=null){
			File file=new File(mcontext.getFilesDir().getPath()+File.separator+fileName);
			if (!file.exists()) {
				file.createNewFile();
			}
			if(json != null){
				FileOutputStream fos=new FileOutputStream(file, false);
				try {
					fos.write((""+json).getBytes("UTF-8"));
				} finally {
					fos.close();
				}
			}
		}
	}

	/**
	 * @title:saveJsonArrayToLocal
	 * @param：@param json 输入参数
	 * @param：@param filename 输入参数
	 * @return：void
	 */
	public static  void saveJsonArrayToLocal(Context mcontext,JSONArray json,String fileName) throws IOException{
		if(mcontext!=null){
			File file=new File(mcontext.getFilesDir().getPath()+File.separator+fileName);
			if (!file.exists()) {
				file.createNewFile();
			}
			if(json != null){
				FileOutputStream fos=new FileOutputStream(file, false);
				try {
					fos.write((""+json.toString()).getBytes("UTF-8"));
				} finally {
					fos.close();
				}
			}
		}
	}




	/**
	 * @title:getJsonObjectByFile
	 * @description: 获取固定的filename文件里的内容 ,返回jsondata
	 * @param：@param mcontext 输入参数
	 * @param：@param fileName 输入参数
	 * @return：JSONObject
	 * @throws IOException
	 */
	public static  JSONObject getJsonObjectByFile(Context mcontext,String fileName) throws IOException{
		JSONObject jsonObject=null;
		if(mcontext!=null&&fileName!=null){
		  String result=getStringByFile(mcontext,fileName);

			if(result!=null&&!"".equals(result)){
				try {
					jsonObject=new JSONObject(result);
				} catch (JSONException e2) {
					e2.printStackTrace();
					// When the stored text is not a valid JSON object, the asset of the same name
					// is parsed instead; if that fails too the result stays null, and a missing
					// asset makes open throw IOException out of this method.
					String defaultstr=FileUtils.readTextInputStream(mcontext.getResources().getAssets().open(fileName));
					try {
						jsonObject=new JSONObject(defaultstr);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		}

		return jsonObject;
	}
	
	
	
	
	
	/**
	 * @title:getStringByFile
	 * @description: 获取固定的filename文件里的内容 ,本地为空时读取assets里的同名文件
	 * @param：@param mcontext 输入参数
	 * @param：@param fileName 输入参数
	 * @return：String
	 * @throws IOException
	 */
	public static  String getStringByFile(Context mcontext,String fileName) throws IOException{
		  String result=null;
		if(mcontext!=null&&fileName!=null){
			File file=new File(mcontext.getFilesDir().getPath()+File.separator+fileName);
			if(file!=null&&file.isFile()){
				result= FileUtils.readTextFile(file);
			}
			// For example, the zero-length file left by saveFailure yields an empty string here,
			// so the bundled asset is returned instead.
			if(result==null||"".equals(result)){
				result=FileUtils.readTextInputStream(mcontext.getResources().getAssets().open(fileName));
			}
		}
		
		return result;
	}


    public static enum JSON_TYPE{
    	JSON_OBJECT,
    	JSON_ARRAY,
    	JSON_ERROR
    };

    public static JSON_TYPE getJsonType(String str){
		JSON_TYPE result=null;
		if(str==null){
			result=JSON_TYPE.JSON_ERROR;
		}else if(str.trim().length()==0){
			result=JSON_TYPE.JSON_ERROR;
		}else{
			// Only the first character after trimming is inspected: "  [1,2]" gives JSON_ARRAY and
			// "{bad" gives JSON_OBJECT, leaving real validity to the parsers.
			char[] strChar=str.trim().substring(0, 1).toCharArray();
			char firstChar=strChar[0];
			if(firstChar=='{'){
				result=JSON_TYPE.JSON_OBJECT;
			}else if(firstChar=='['){
				result=JSON_TYPE.JSON_ARRAY;
			}else{
				result=JSON_TYPE.JSON_ERROR;
			}
		}
		return result;
	}
}
