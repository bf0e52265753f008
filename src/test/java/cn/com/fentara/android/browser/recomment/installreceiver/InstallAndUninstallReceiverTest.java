package cn.com.fentara.android.browser.recomment.installreceiver;

import static cn.com.melneria.appcenter.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;

import java.io.File;

import com.example.tuesday.down.DownloadDBOperate;
import com.example.tuesday.down.DownloadFile;

import cn.com.fentara.android.browser.OldManage;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.main.MainActivity;
import cn.com.fentara.android.browser.manage.DownloadFragment;
import cn.com.fentara.android.browser.manage.UninstallFragment;
import cn.com.fentara.android.browser.setting.DownloadSettingUtil;

public class InstallAndUninstallReceiverTest extends OldManage {

	/**
	 * The system's install and removal broadcasts reach the Manage pages: an installed download
	 * turns to 打开 (its APK deleted, as 安装后删除安装包 is on) and the app joins the uninstall
	 * list, which it leaves when removed.
	 */
	@Test
	public void installsAndRemovalsRefreshTheManagePages() throws Exception {
		DownloadSettingUtil.setDelApkAfterSetup(application(), true);
		DownloadFile apk = downloaded("355002", "安心卫士", "com.example.store.guard", 259);
		MainActivity main = manage(0);
		View downloads = page(main, DownloadFragment.class);
		until(() -> text(downloads, "安心卫士") != null);
		assertEquals("安装", rowButton(downloads, "安心卫士").getText().toString());

		installed("com.example.store.guard", 259);
		main.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.store.guard")));
		idle(300);
		assertEquals("打开", rowButton(downloads, "安心卫士").getText().toString());
		assertFalse(new File(apk.getSavePath()).exists());
		assertEquals(0, DownloadDBOperate.getInstance(main).getDownloadFile("355002").getStatus());

		((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2, false);
		View uninstall = page(main, UninstallFragment.class);
		until(() -> text(uninstall, "com.example.store.guard") != null);
		shadowOf(main.getPackageManager()).deletePackage("com.example.store.guard");
		main.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.store.guard")));
		idle(300);
		assertNull(text(uninstall, "com.example.store.guard"));
		assertNotNull(text(uninstall, "暂无可卸载应用"));
	}
}
