package cn.com.fentara.android.browser;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.com.fentara.android.browser.luncher.LauncherActivity;
import cn.com.fentara.android.common.config.Env;

@RunWith(RobolectricTestRunner.class)
@Config(application = FentaraBrowser.class)
public class FentaraStartTest {
	@Test
	public void applicationStartsAndLauncherIsCreated() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof FentaraBrowser);
		assertNotNull(Env.dbHelper);
		LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).create().get();
		assertNotNull(activity.findViewById(android.R.id.content));
	}
}
