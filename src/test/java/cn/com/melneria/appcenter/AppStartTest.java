package cn.com.melneria.appcenter;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.melneria.appcenter.common.Env;
import cn.com.melneria.appcenter.module.launcher.LauncherActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void applicationStartsAndLauncherIsCreated() {
        assertSame(RuntimeEnvironment.getApplication(), PCApplication.app);
        assertNotNull(Env.packageName);
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).create().get();
        assertNotNull(activity.getWindow());
    }
}
