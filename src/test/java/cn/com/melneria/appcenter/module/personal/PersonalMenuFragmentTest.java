package cn.com.melneria.appcenter.module.personal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.module.about.AboutActivity;
import cn.com.melneria.appcenter.module.clean.rubbishclean.RubbishCleanActivity;
import cn.com.melneria.appcenter.module.download.AppTest;
import cn.com.melneria.appcenter.module.feedback.FeedbackActivity;
import cn.com.melneria.appcenter.module.login.LoginActivity;
import cn.com.melneria.appcenter.module.main.MainActivity;
import cn.com.melneria.appcenter.module.setting.SettingActivity;
import cn.com.melneria.appcenter.module.update.UpdateActivity;

/** The sliding menu of MainActivity. */
public class PersonalMenuFragmentTest extends AppTest {

    @Test
    public void showsTheHeaderTheUpdateCountAndTheShortcutsAndFindsTheAppUpToDate() {
        install("com.example.store.video", 100, "1.0.0");
        MainActivity main = startMain().get();
        View menu = main.findViewById(R.id.sliding_menu_left);
        assertEquals("点击登录", text(menu, R.id.personal_name));
        waitFor(() -> text(menu, R.id.red_dot).equals("1"));
        assertOpens(main, menu, R.id.percent_login_layout, LoginActivity.class);
        assertOpens(main, menu, R.id.percent_update_layout, UpdateActivity.class);
        assertOpens(main, menu, R.id.percent_feedback_layout, FeedbackActivity.class);
        assertOpens(main, menu, R.id.percent_about_layout, AboutActivity.class);
        assertOpens(main, menu, R.id.percent_setting_layout, SettingActivity.class);
        assertEquals("垃圾清理", assertOpens(main, menu, R.id.clean_btn, RubbishCleanActivity.class).getStringExtra("type"));
        assertEquals("微信清理", assertOpens(main, menu, R.id.weixin_layout, RubbishCleanActivity.class).getStringExtra("type"));
        assertEquals("QQ清理", assertOpens(main, menu, R.id.qq_layout, RubbishCleanActivity.class).getStringExtra("type"));
        tap(menu.findViewById(R.id.percent_check_layout));
        waitFor(() -> "亲，已是最新版~".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void speedingUpStopsOtherAppsServicesOnceAndShowsTheFreedMemory() {
        MainActivity main = startMain().get();
        View menu = main.findViewById(R.id.sliding_menu_left);
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        assertEquals("44", text(menu, R.id.speed_tv)); // 1.5 of 4 GB free
        shadowOf(activityManager).setServices(List.of(service("com.example.store.music:player")));
        tap(menu.findViewById(R.id.speed_btn));
        waitFor(() -> "com.example.store.music".equals(shadowOf(activityManager).getBackgroundPackage()));
        // another tap while the speed-up runs starts no second one
        shadowOf(activityManager).setServices(List.of(service("com.example.store.radio")));
        tap(menu.findViewById(R.id.speed_btn));
        ActivityManager.MemoryInfo freed = new ActivityManager.MemoryInfo();
        freed.totalMem = 4L << 30;
        freed.availMem = 3L << 30;
        shadowOf(activityManager).setMemoryInfo(freed);
        waitFor(() -> text(menu, R.id.speed_tv).equals("90"));
        assertEquals("com.example.store.music", shadowOf(activityManager).getBackgroundPackage());
    }

    private static ActivityManager.RunningServiceInfo service(String process) {
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.process = process;
        return service;
    }

    private static Intent assertOpens(MainActivity main, View menu, int id, Class<? extends Activity> screen) {
        menu.findViewById(id).performClick();
        Intent intent = nextStarted(main);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
