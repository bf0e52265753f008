package cn.com.fentara.common.android.utils;

import android.content.Context;

public class DisplayUtils {

	/**
	 * dip 转 px, rounded: 10 dip on a 1.5 density screen gives 15 px.
	 */
	public static int convertDIP2PX(Context context, int dip) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dip * density + 0.5f);
	}
}
