package com.example.tuesday.down;

import android.os.Environment;
import android.os.StatFs;

public class SDCardUtils {

	/**
	 * @return the bytes free on external storage, 0 when it is not mounted
	 */
	public static long getSDCarFreeSize() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return 0;
		}
		StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
		return statFs.getAvailableBytes();
	}
}
