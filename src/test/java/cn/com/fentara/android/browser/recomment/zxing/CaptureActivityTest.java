package cn.com.fentara.android.browser.recomment.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.com.fentara.android.browser.FentaraBrowser;
import cn.com.fentara.android.browser.OldBrowse;
import cn.com.fentara.android.browser.OlderAppSupport;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.appdetail.AppDetailActivity;
import cn.com.fentara.android.browser.main.MainActivity;

/** 扫码 on the Recommend tab: what the scanner reads opens its target. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FentaraBrowser.class)
public class CaptureActivityTest {
	@Test
	public void aScannedAppLinkOpensTheAppPage() throws Exception {
		MainActivity main = OldBrowse.main(0);
		main.findViewById(R.id.btn_scan).performClick();
		CaptureActivity scan = OlderAppSupport.follow(main);
		scan.onScanned("appcenter://app-detial/355001");
		Intent next = shadowOf(scan).getNextStartedActivity();
		assertEquals(AppDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("355001", next.getStringExtra("id"));
		assertTrue(scan.isFinishing());
	}
}
