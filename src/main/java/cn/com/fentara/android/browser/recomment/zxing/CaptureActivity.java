package cn.com.fentara.android.browser.recomment.zxing;

import android.widget.Toast;

import cn.com.fentara.android.browser.utils.URIUtils;

/**
 * 扫一扫: the current app's scanner; what it reads is opened by the old app's URIUtils (app and
 * topic links of the old app, web pages, APKs).
 */
public class CaptureActivity extends cn.com.melneria.appcenter.module.zxing.CaptureActivity {

	private boolean scanned = false;

	/** Takes the scanner's result in place of its own handling. */
	@Override
	protected void onScanned(String text) {
		if (scanned) {
			return;
		}
		scanned = true;
		if (!URIUtils.dispatchByUrl(this, null, text)) {
			Toast.makeText(this, "扫描结果：" + text, Toast.LENGTH_LONG).show();
		}
		finish();
	}
}
