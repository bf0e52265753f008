package cn.com.fentara.android.browser.manage;

import static cn.com.melneria.appcenter.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

import com.example.tuesday.down.InstallUtils;

import cn.com.fentara.android.browser.OldManage;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.main.MainActivity;

@Config(shadows = UninstallFragmentTest.ShadowRootedPhone.class, instrumentedPackages = "com.example.tuesday.down")
public class UninstallFragmentTest extends OldManage {

	/** A phone with an su binary, or without. */
	@Implements(InstallUtils.class)
	public static class ShadowRootedPhone {
		static boolean rooted;

		@Implementation
		protected static boolean isRoot() {
			return rooted;
		}
	}

	@Before
	public void apps() {
		ShadowRootedPhone.rooted = false;
		seen.clear();
		sized("com.example.store.cleaner", 3 << 20);
		sized("com.example.store.chat", 1 << 20);
	}

	/** The page lists the store apps with their sizes; the selected one goes to the system's uninstall screen. */
	@Test
	public void listsAppsWithTheirSizesAndUninstallsThroughTheSystem() {
		MainActivity main = manage(2);
		View page = page(main, UninstallFragment.class);
		until(() -> text(page, Formatter.formatFileSize(main, 3 << 20)) != null && text(page, Formatter.formatFileSize(main, 1 << 20)) != null);

		select(page, "com.example.store.chat");
		text(page, "删除选中项（1）").performClick();
		assertNotNull(text(dialogView(), "确认删除该项目？"));
		dialogButton(R.id.dialog_OK);
		assertEquals(List.of("package:com.example.store.chat"), uninstalls());
	}

	/**
	 * On a rooted phone the selected apps are removed through su; where su does not answer
	 * Success (as here, where it runs no pm), each goes to the system's uninstall screen.
	 */
	@Test
	public void rootedPhoneUninstallsSilentlyOrFallsBackToTheSystem() {
		ShadowRootedPhone.rooted = true;
		MainActivity main = manage(2);
		View page = page(main, UninstallFragment.class);
		until(() -> text(page, "com.example.store.chat") != null);
		text(page, "全选").performClick();
		text(page, "删除选中项（2）").performClick();
		dialogButton(R.id.dialog_OK);
		until(() -> uninstalls().size() == 2);
	}

	/** The system-app warning, confirmed again, uninstalls what is selected now, not the first selection. */
	@Test
	public void theSystemAppWarningUninstallsTheCurrentSelection() {
		ShadowRootedPhone.rooted = true;
		shadowOf(application().getPackageManager()).removePackage("com.example.store.cleaner");
		shadowOf(application().getPackageManager()).removePackage("com.example.store.chat");
		for (String name : List.of("com.example.system.one", "com.example.system.two")) {
			sized(name, 1 << 20);
			shadowOf(application().getPackageManager()).getInternalMutablePackageInfo(name).applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
		}
		MainActivity main = manage(2);
		View page = page(main, UninstallFragment.class);
		until(() -> text(page, "com.example.system.two") != null);
		select(page, "com.example.system.one");
		text(page, "删除选中项（1）").performClick();
		dialogButton(R.id.dialog_OK);
		dialogButton(R.id.dialog_OK);
		until(() -> uninstalls().contains("package:com.example.system.one"));
		select(page, "com.example.system.two");
		text(page, "删除选中项（2）").performClick();
		dialogButton(R.id.dialog_OK);
		dialogButton(R.id.dialog_OK);
		until(() -> uninstalls().contains("package:com.example.system.two"));
	}

	/** A store app on the phone taking that many bytes. */
	private static void sized(String packageName, long codeSize) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = "1.0";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		PackageStats stats = new PackageStats(packageName);
		stats.codeSize = codeSize;
		shadowOf(application().getPackageManager()).installPackage(info);
		shadowOf(application().getPackageManager()).addPackage(info, stats);
	}

	private static void select(View page, String name) {
		ListView list = page.findViewById(R.id.listview);
		View row = text(page, name);
		list.performItemClick(row, list.getPositionForView(row), 0);
	}

	private static final List<String> seen = new ArrayList<String>();

	/** The packages sent to the system's uninstall screen so far. */
	private static List<String> uninstalls() {
		for (Intent started; (started = shadowOf(application()).getNextStartedActivity()) != null; ) {
			if (Intent.ACTION_DELETE.equals(started.getAction())) {
				seen.add(started.getDataString());
			}
		}
		return seen;
	}
}
