package cn.com.melneria.appcenter.module.management;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import java.util.List;

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.utils.PreferencesUtils;
import cn.com.melneria.appcenter.module.clean.pkgclean.PkgCleanActivity;
import cn.com.melneria.appcenter.module.clean.rubbishclean.RubbishCleanActivity;
import cn.com.melneria.appcenter.module.download.AppTest;
import cn.com.melneria.appcenter.module.download.manager.DownloadManagerActivity;
import cn.com.melneria.appcenter.module.featured.FeaturedActivity;
import cn.com.melneria.appcenter.module.login.LoginActivity;
import cn.com.melneria.appcenter.module.main.MainActivity;
import cn.com.melneria.appcenter.module.recommend.RecommendHomeBean.FeaturedRecommendBean;
import cn.com.melneria.appcenter.module.setting.SettingActivity;
import cn.com.melneria.appcenter.module.terminal.master.MasterTerminalActivity;
import cn.com.melneria.appcenter.module.uninstall.UninstallActivity;
import cn.com.melneria.appcenter.module.update.UpdateActivity;

public class ManagementFragmentTest extends AppTest {
    private static final String[] OLD = {"com.example.store.guard", "com.example.store.filesend", "com.example.store.chat",
            "com.example.store.voicecall", "com.example.store.video"};

    @Test
    public void showsTheHeaderFourFeaturedAppsTheUpdatesAndTheShortcuts() {
        for (String packageName : OLD) {
            install(packageName, 1, "1.0");
        }
        MainActivity main = startMain().get();
        showManagementTab(main);
        View tab = managementTab(main);
        assertEquals("点击登录", text(tab, R.id.management_name));
        List<FeaturedRecommendBean> featured = PreferencesUtils.getFeaturedJson();
        int[] slots = {R.id.management_recommend_app1, R.id.management_recommend_app2, R.id.management_recommend_app3, R.id.management_recommend_app4};
        for (int slot = 0; slot < 4; slot++) {
            assertEquals(featured.get(slot).getAppName(), text(tab.findViewById(slots[slot]), R.id.recommend_app_title));
        }
        waitFor(() -> text(tab, R.id.red_dot).equals("5"));
        ViewGroup icons = tab.findViewById(R.id.management_update_layout);
        for (int i = 0; i < 4; i++) {
            assertEquals(View.VISIBLE, icons.getChildAt(i).getVisibility());
        }
        assertEquals(View.VISIBLE, tab.findViewById(R.id.personal_red_dot).getVisibility());

        assertOpens(main, tab, R.id.management_name, LoginActivity.class);
        assertOpens(main, tab, R.id.management_setting, SettingActivity.class);
        assertOpens(main, tab, R.id.management_download_layout, DownloadManagerActivity.class);
        assertOpens(main, tab, R.id.management_uninstall_layout, UninstallActivity.class);
        assertOpens(main, tab, R.id.app_update_layout, UpdateActivity.class);
        assertOpens(main, tab, R.id.management_clean_layout, PkgCleanActivity.class);
        assertOpens(main, tab, R.id.management_recommend_all, FeaturedActivity.class);
        assertEquals("垃圾清理", assertOpens(main, tab, R.id.clean_layout, RubbishCleanActivity.class).getStringExtra("type"));
        assertEquals("微信清理", assertOpens(main, tab, R.id.wechat_layout, RubbishCleanActivity.class).getStringExtra("type"));
        assertEquals("QQ清理", assertOpens(main, tab, R.id.qq_layout, RubbishCleanActivity.class).getStringExtra("type"));
        assertEquals(featured.get(2).getId(), assertOpens(main, tab, R.id.management_recommend_app3, MasterTerminalActivity.class).getIntExtra("key", 0));
    }

    static View managementTab(MainActivity main) {
        for (androidx.fragment.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ManagementFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no management tab");
    }

    private static Intent assertOpens(MainActivity main, View tab, int id, Class<? extends Activity> screen) {
        tab.findViewById(id).performClick();
        Intent intent = nextStarted(main);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
