package cn.com.fentara.android.browser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;

import cn.com.melneria.appcenter.StartCurrentApp;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import cn.com.fentara.android.browser.luncher.LauncherActivity;
import cn.com.fentara.android.browser.utils.SettingSaveUtil;
import cn.com.fentara.android.common.config.Env;
import cn.com.melneria.appcenter.TestSupport;

/**
 * The README's start command for the older app: {@code mvn test -Dtest=StartOlderApp}. It starts
 * the older app as a user's first launch (store server from stubs/, a phone on Wi-Fi with two store
 * apps at older versions), follows its own navigation from LauncherActivity through the guide to
 * MainActivity, shows the five tabs and the right sliding menu, prints the texts of each screen
 * and writes its screenshot to target/screens/old-NN-name.png. Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(application = FentaraBrowser.class, qualifiers = "w360dp-h640dp-xhdpi")
public class StartOlderApp {
	private static final String[] TABS = {"recommend", "apply", "game", "ranking", "manage"};
	private int screen;

	@BeforeClass
	public static void startServer() throws Exception {
		OlderAppSupport.startStoreServer();
	}

	@Test
	public void start() throws Exception {
		OldBrowse.onWifi();
		// The app reads the network when it starts (before this), on Robolectric's mobile data, where
		// its default no-picture mode shows no images; on Wi-Fi it shows them.
		Env.isSaveFlow = SettingSaveUtil.isSaveFlow(RuntimeEnvironment.getApplication());
		OlderAppSupport.installed("com.example.store.cleaner", 600);
		OlderAppSupport.installed("com.example.store.chat", 300);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), LauncherActivity.class);
		Activity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
		show("splash", launcher);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		Activity guide = OlderAppSupport.follow(launcher);
		ViewPager pager = guide.findViewById(R.id.viewpager);
		for (int page = 0; page < pager.getAdapter().getCount(); page++) {
			pager.setCurrentItem(page, false);
			show("guide" + (page + 1), guide);
		}
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).hasOnClickListeners()) {
				pager.getChildAt(i).performClick();
			}
		}

		Activity main = OlderAppSupport.follow(guide);
		TabWidget tabs = main.findViewById(android.R.id.tabs);
		View content = main.findViewById(R.id.realtabcontent);
		for (int tab = 0; tab < TABS.length; tab++) {
			tabs.getChildAt(tab).performClick();
			boolean filled = wait(() -> filled(content));
			images();
			show("tab-" + TABS[tab] + (filled ? "" : " (not filled within 10 s)"), main);
		}
		main.findViewById(R.id.btn_setting).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		show("menu", main);
	}

	private static boolean wait(java.util.function.BooleanSupplier condition) {
		try {
			TestSupport.until(condition);
			return true;
		} catch (AssertionError e) {
			return false;
		}
	}

	/**
	 * Gives the images of the screen 4 s to come: the image loader hands them over on a delayed
	 * message, so the clock must run too.
	 */
	private static void images() throws InterruptedException {
		for (int tick = 0; tick < 80; tick++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
	}

	/** A page is filled when a list shows rows and nothing is loading. */
	private static boolean filled(View view) {
		return rows(view) && !loading(view);
	}

	/** Shown and at least partly on screen (not a page a ViewPager keeps beside the current one). */
	private static boolean onScreen(View view) {
		return view.isShown() && view.getGlobalVisibleRect(new Rect());
	}

	private static boolean rows(View view) {
		if (!onScreen(view)) {
			return false;
		}
		if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null
				&& ((AdapterView<?>) view).getAdapter().getCount() > 0) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (rows(((ViewGroup) view).getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean loading(View view) {
		if (!onScreen(view)) {
			return false;
		}
		if (view instanceof android.widget.ProgressBar && ((android.widget.ProgressBar) view).isIndeterminate()) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (loading(((ViewGroup) view).getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	private void show(String name, Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		StartCurrentApp.idle();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// Drawing runs the views' scroll animations (the sliding menu's, the banner's) to where the
		// clock is: a second on (with no new messages run), they have ended.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		root.draw(new Canvas(bitmap));
		System.out.println("---- screen " + (screen + 1) + ": " + activity.getClass().getSimpleName() + " " + name);
		StartCurrentApp.printTexts(root);
		root.draw(new Canvas(bitmap));
		File file = new File(String.format("target/screens/old-%02d-%s.png", ++screen, name.replaceAll(" .*", "")));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
