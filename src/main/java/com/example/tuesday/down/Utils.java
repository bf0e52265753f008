package com.example.tuesday.down;

import cn.com.fentara.android.common.config.Env;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

public class Utils {

	private static final String APK_SUFFIX = ".apk";

	/**
	 * The APK file a download writes to, created when absent. A save path that already names an
	 * APK (a download started before) is kept; otherwise the file is <id>_<versionCode>.apk in the
	 * folder the save path names, or in Env.apkSaveFile when it names none.
	 *
	 * @throws IOException when the folder or the file cannot be made
	 */
	public static File getPathFile(Context context, DownloadFile downloadFile) throws IOException {
		String savePath = downloadFile.getSavePath();
		File file;
		if (!TextUtils.isEmpty(savePath) && savePath.endsWith(APK_SUFFIX)) {
			file = new File(savePath);
		} else {
			File folder = TextUtils.isEmpty(savePath) ? Env.apkSaveFile : new File(savePath);
			if (folder == null) {
				throw new IOException(DownloadParams.EXCEPTION_NO_SDCARD);
			}
			file = new File(folder, downloadFile.getId() + "_" + downloadFile.getVersionCode() + APK_SUFFIX);
		}
		File folder = file.getParentFile();
		if (!folder.exists() && !folder.mkdirs()) {
			throw new IOException(DownloadParams.EXCEPTION_NO_SDCARD);
		}
		if (!file.exists() && !file.createNewFile()) {
			throw new IOException(DownloadParams.EXCEPTION_FILE);
		}
		return file;
	}
}
