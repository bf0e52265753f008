package cn.com.melneria.appcenter.module.uninstall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.module.download.AppTest;

public class UninstallActivityTest extends AppTest {

    @Test
    public void listsRecentAndOlderAppsAndUninstallsOne() {
        installed("com.example.store.notes", "便签笔记", System.currentTimeMillis() - 3600_000);
        installed("com.example.store.dict", "随身词典", System.currentTimeMillis() - 30L * 24 * 3600 * 1000);
        UninstallActivity uninstall = Robolectric.buildActivity(UninstallActivity.class).setup().get();
        RecyclerView list = uninstall.findViewById(R.id.featured_result_list);
        waitFor(() -> rows(list).contains("最新安装(1)"));
        // the app itself is a user app as well
        assertEquals(List.of("最新安装(1)", "便签笔记", "本机应用(2)"), rows(list).subList(0, 3));
        assertEquals("随身词典", rows(list).get(3 + rows(list).subList(3, 5).indexOf("随身词典")));

        list.getChildAt(1).findViewById(R.id.iv_right).performClick();
        Intent delete = shadowOf(uninstall).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.store.notes", delete.getDataString());
        uninstall("com.example.store.notes");
        waitFor(() -> rows(list).contains("最新安装(0)"));
    }

    private void installed(String packageName, String label, long updateTime) {
        PackageInfo info = packageInfo(packageName, 1, "1.0");
        info.applicationInfo.nonLocalizedLabel = label;
        info.lastUpdateTime = updateTime;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The texts of the rows on screen: section headers and app names. */
    private static List<String> rows(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return rows;
    }
}
