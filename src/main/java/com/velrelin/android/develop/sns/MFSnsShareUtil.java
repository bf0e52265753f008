/*
 * Sets static image flags on MFSnsShare so that sharing knows whether the image is remote and
 * ready to use.
 */
package com.velrelin.android.develop.sns;

import android.content.Context;
import android.content.SharedPreferences;

public class MFSnsShareUtil {
	
		public static void setImage(Context context,String imageUrl){
			// A URL starting with "http" counts as remote; anything else is local and ready at
			// once. A null imageUrl throws here.
			if(imageUrl.startsWith("http")){
				MFSnsShare.isHttpImage=true;
				if(getCach(context,imageUrl)){
					//从缓存中获取,不需要请求服务器
					MFSnsShare.imageDownDone=true;
				}else{
					MFSnsShare.imageDownDone=false;
					new DownloadTask(context).execute(new String[]{imageUrl});
				}
				
			}else{
				MFSnsShare.isHttpImage=false;
				MFSnsShare.imageDownDone=true;
			}
		}
		
	
	/**
	 * Only one URL is compared, the one stored under key "imageUrl" in preferences file
	 * "uploadImage".
	 */
	private static boolean getCach(Context context, String url){
		String imgUrl="";
		SharedPreferences sp = context.getSharedPreferences("uploadImage", 0);
		imgUrl=sp.getString("imageUrl", "");
		if(url.equals(imgUrl)){
			return true;
		}else{
			return false;
		}
	}

}
