package cn.com.fentara.common.android.utils;

import android.content.Context;

import java.io.IOException;

public class ResourceUtils {

	/**
	 * @return the text of the file in assets, or "" when it cannot be read
	 */
	public static String geFileFromAssets(Context context, String fileName) {
		try {
			return FileUtils.readTextInputStream(context.getAssets().open(fileName));
		} catch (IOException e) {
			Logs.e("ResourceUtils", "cannot read assets/" + fileName + ": " + e);
			return "";
		}
	}
}
