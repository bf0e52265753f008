package cn.com.fentara.android.browser.luncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import cn.com.fentara.android.browser.FentaraBrowser;
import cn.com.fentara.android.browser.OlderAppSupport;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.main.MainActivity;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.common.android.utils.AppUtils;

@RunWith(RobolectricTestRunner.class)
@Config(application = FentaraBrowser.class)
public class LauncherActivityTest {

	/** First run: the splash (with the downloaded skin) and the local server, after 1 s the guide, its last page opens the main screen. */
	@Test
	public void firstRunShowsSplashThenGuideThenMain() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File skins = new File(app.getFilesDir(), "skins/" + app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName);
		skins.mkdirs();
		ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "jpg", new File(skins, "app_launcher.jpg"));
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		ImageView splash = launcher.findViewById(R.id.launcher_img);
		assertEquals(7, ((BitmapDrawable) splash.getDrawable()).getBitmap().getWidth());
		assertEquals("* getAppData && getAppData({\"error\":4});", OlderAppSupport.localAnswer().trim());
		launcher.onBackPressed();
		assertFalse(launcher.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		assertNull(shadowOf(launcher).peekNextStartedActivity());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		GuideActivity guide = OlderAppSupport.follow(launcher);
		assertTrue(launcher.isFinishing());
		ViewPager pager = guide.findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		assertFalse(pager.getChildAt(0).hasOnClickListeners());
		pager.setCurrentItem(2, false);
		ShadowLooper.idleMainLooper();
		pager.getChildAt(pager.getChildCount() - 1).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
		assertTrue(Env.isFirstIn);
	}

	/** Later runs go from the splash straight to the main screen, with no first-run scan. */
	@Test
	public void laterRunGoesStraightToMain() throws Exception {
		AppUtils.isFirstIn(RuntimeEnvironment.getApplication());
		Env.isFirstDownLoad = true;
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		assertFalse(Env.isFirstIn);
		assertFalse(Env.isFirstDownLoad);
	}
}
