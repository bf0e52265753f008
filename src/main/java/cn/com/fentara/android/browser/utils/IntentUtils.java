package cn.com.fentara.android.browser.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starting of screens: the current app's IntentUtils (startActivity with a class and bundle, or an
 * intent) plus the start for a result the old app needs.
 */
public class IntentUtils extends cn.com.melneria.appcenter.common.utils.IntentUtils {

	/**
	 * 启动Activity并等待结果, 可携带数据
	 */
	public static void startActivityForResult(Activity activity, Class<?> cls, Bundle bundle, int requestCode) {
		if (activity == null) {
			return;
		}
		Intent intent = new Intent(activity, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		activity.startActivityForResult(intent, requestCode);
	}
}
