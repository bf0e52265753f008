package cn.com.fentara.android.browser.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import cn.com.fentara.android.browser.FentaraBrowser;
import cn.com.fentara.android.browser.OlderAppSupport;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.manage.ManageMainFragment;
import cn.com.fentara.android.browser.utils.ScanSDCardUtils;
import cn.com.fentara.android.common.config.Env;
import cn.com.melneria.appcenter.TestSupport;

@RunWith(RobolectricTestRunner.class)
@Config(application = FentaraBrowser.class)
public class MainActivityTest {
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@BeforeClass
	public static void startServer() throws Exception {
		OlderAppSupport.startStoreServer();
	}

	/** A later run; nothing left from another test's screens (their pages set these statics). */
	@Before
	public void laterRun() {
		Env.isFirstDownLoad = false;
		ManageMainFragment.SLIDE_MENU_STATE = 1;
		MainActivity.backListener = null;
	}

	private void start(Intent intent) {
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		main = controller.get();
	}

	private TabWidget tabs() {
		return main.findViewById(android.R.id.tabs);
	}

	private void tab(int index) {
		tabs().getChildTabViewAt(index).performClick();
		ShadowLooper.idleMainLooper();
	}

	private Fragment shownTab() {
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getChildFragmentManager().findFragmentById(R.id.realtabcontent);
	}

	private int managePage() {
		return ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem();
	}

	private void newIntent(Intent intent) {
		controller.pause().newIntent(intent).resume();
		ShadowLooper.idleMainLooper();
	}

	private void back() {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** The five tabs of TabConfig, each showing its fragment; the Manage tab's badge tells of an update. */
	@Test
	public void fiveTabsAndUpdateBadge() {
		OlderAppSupport.installed("com.example.store.cleaner", 600);
		start(null);
		View badge = tabs().getChildTabViewAt(4).findViewById(R.id.app_message_view);
		TestSupport.until(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals(5, tabs().getTabCount());
		for (int i = 0; i < 5; i++) {
			tab(i);
			assertTrue(TabConfig.tab_class[i].isInstance(shownTab()));
			assertTrue(shownTab().isResumed());
		}
	}

	/** The Manage tab's settings button opens the personal centre as the right menu, leaving the offset in view; back closes it. */
	@Test
	public void settingsButtonOpensPersonalCentreOnTheRight() {
		start(null);
		tab(4);
		main.findViewById(R.id.btn_setting).performClick();
		OlderAppSupport.settle(main);
		assertTrue(MainActivity.slidingMenu.isSecondaryMenuShowing());
		View menu = main.findViewById(R.id.right_menu_frame);
		assertNotNull(menu.findViewById(R.id.inforcenter_setting_layout));
		Rect shown = new Rect();
		assertTrue(menu.getGlobalVisibleRect(shown));
		int width = main.getWindow().getDecorView().getWidth();
		assertEquals(width, shown.right);
		assertEquals(width - Env.rightMenuOffset, shown.width());

		back();
		OlderAppSupport.settle(main);
		assertFalse(MainActivity.slidingMenu.isMenuShowing());
		assertFalse(main.isFinishing());
	}

	/** A swipe opens the right menu only on the Manage tab's third page (卸载). */
	@Test
	public void swipeOpensMenuOnlyOnManageThirdPage() {
		start(null);
		OlderAppSupport.swipe(main, 0.9f, 0.1f);
		OlderAppSupport.settle(main);
		assertFalse(MainActivity.slidingMenu.isMenuShowing());
		tab(4);
		OlderAppSupport.swipe(main, 0.9f, 0.1f);
		OlderAppSupport.settle(main);
		assertFalse(MainActivity.slidingMenu.isMenuShowing());

		((ViewGroup) main.findViewById(R.id.pager_indicator)).getChildAt(2).performClick();
		OlderAppSupport.settle(main);
		OlderAppSupport.swipe(main, 0.9f, 0.1f);
		OlderAppSupport.settle(main);
		assertTrue(MainActivity.slidingMenu.isSecondaryMenuShowing());
	}

	/** A link with ?id= downloads that app and shows the Manage tab's download page, at start and while running. */
	@Test
	public void deepLinkDownloadsAndOpensManageDownloads() {
		start(new Intent(Intent.ACTION_VIEW, Uri.parse("appcenter://download?id=355002")));
		OlderAppSupport.downloadStarted("355002");
		assertEquals(4, MainTabFragment.tabHost.getCurrentTab());
		assertEquals(0, managePage());

		((ViewGroup) main.findViewById(R.id.pager_indicator)).getChildAt(1).performClick();
		tab(0);
		newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("appcenter://download?id=355003")));
		OlderAppSupport.downloadStarted("355003");
		assertEquals(4, MainTabFragment.tabHost.getCurrentTab());
		assertEquals(0, managePage());
	}

	/** A new intent keeps the tab unless it asks for Manage: the update notice opens the update page. */
	@Test
	public void newIntentChangesTabOnlyWhenAsked() {
		start(null);
		tab(4);
		tab(1);
		newIntent(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		assertEquals(1, MainTabFragment.tabHost.getCurrentTab());

		newIntent(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("notification_key", true));
		assertEquals(4, MainTabFragment.tabHost.getCurrentTab());
		assertEquals(1, managePage());
	}

	/** The first run downloads the store apps whose APKs other browsers left in the scanned folders. */
	@Test
	public void firstRunScanDownloadsAppsFoundOnSdCard() throws Exception {
		Field root = ScanSDCardUtils.class.getDeclaredField("scanRootPath");
		root.setAccessible(true);
		File folder = new File((String) root.get(null), "download");
		folder.mkdirs();
		File apk = new File(folder, "appcenter_bind_355004.apk");
		apk.createNewFile();
		try {
			Env.isFirstDownLoad = true;
			start(null);
			OlderAppSupport.downloadStarted("355004");
		} finally {
			apk.delete();
		}
	}

	/** Back asks first; a second back within 2 s exits. */
	/** The main screen that the system builds again (as on a rotation) shows its tabs again. */
	@Test
	public void aRecreatedMainScreenShowsItsTabsAgain() {
		start(null);
		controller.recreate();
		main = controller.get();
		assertEquals(5, tabs().getTabCount());
	}

	@Test
	public void doubleBackExits() {
		start(null);
		back();
		assertEquals(main.getString(R.string.app_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		back();
		assertTrue(main.isFinishing());
		assertFalse(Env.appRunning);
	}
}
