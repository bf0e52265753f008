package cn.com.melneria.appcenter.module.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.utils.PreferencesUtils;
import cn.com.melneria.appcenter.common.utils.StringUtils;
import cn.com.melneria.appcenter.common.view.refreshlayout.SmartRefreshLayout;
import cn.com.melneria.appcenter.module.download.AppInfoBean;
import cn.com.melneria.appcenter.module.download.AppTest;
import cn.com.melneria.appcenter.module.download.core.DownloadDispatcher;
import cn.com.melneria.appcenter.module.download.core.info.DownloadInfo;
import cn.com.melneria.appcenter.module.recommend.RecommendHomeBean.FeaturedRecommendBean;

public class UpdateActivityTest extends AppTest {
    /** Catalog apps (package, versionCode) of which the device holds version 1. */
    private static final String[] OLD = {"com.example.store.guard", "com.example.store.filesend", "com.example.store.chat",
            "com.example.store.voicecall", "com.example.store.video"};

    @Test
    public void checksTheInstalledVersionsAndUpdatesOneAppThenAll() throws Exception {
        storeFeatured();
        List<FeaturedRecommendBean> featured = PreferencesUtils.getFeaturedJson();
        featured.add(featured.get(0));
        PreferencesUtils.setFeaturedJson(new Gson().toJson(featured));
        for (String packageName : OLD) {
            shadowOf(app.getPackageManager()).installPackage(packageInfo(packageName, 1, "1.0"));
        }
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        pullToRefresh(update);
        waitFor(() -> text(update, R.id.update_num).equals("共5款应用可升级"));
        long flow = 0;
        for (UpdateCheckBean.DataEntity each : UpdateManager.getInstance().getUpdateCheckBean().getData()) {
            flow += StringUtils.formatSizeReverse(each.getSize());
        }
        assertEquals("一键升级" + StringUtils.formatSize(flow), text(update, R.id.install_submit));
        assertEquals(featured.get(3).getAppName(), ((TextView) update.findViewById(R.id.management_recommend_app4).findViewById(R.id.recommend_app_title)).getText().toString());

        LinearLayout items = update.findViewById(R.id.item_layout);
        assertEquals(3, visibleChildren(items));
        tap(update.findViewById(R.id.look_all));
        assertEquals(5, visibleChildren(items));
        assertEquals("收起", text(update, R.id.look_all));
        View first = items.getChildAt(0);
        UpdateCheckBean.DataEntity entry = UpdateManager.getInstance().getUpdateCheckBean().getData().get(0);
        assertEquals("V1.0 -> V" + entry.getVersion(), ((TextView) first.findViewById(R.id.downLoad)).getText().toString());
        TextView notes = first.findViewById(R.id.update_detail);
        tap(notes);
        assertEquals(Integer.MAX_VALUE, notes.getMaxLines());
        tap(notes);
        assertEquals(1, notes.getMaxLines());

        Button one = first.findViewById(R.id.iv_right);
        assertEquals("升级", one.getText().toString());
        tap(one);
        waitFor(() -> "安装".contentEquals(one.getText()));
        assertArrayEquals(serverApk(entry.getPackageName(), entry.getPackageCode()),
                Files.readAllBytes(downloadFile(entry.getPackageName(), entry.getPackageCode()).toPath()));
        Button all = update.findViewById(R.id.install_submit);
        tap(all);
        waitFor(() -> {
            for (int i = 0; i < items.getChildCount(); i++) {
                if (!"安装".contentEquals(((Button) items.getChildAt(i).findViewById(R.id.iv_right)).getText())) {
                    return false;
                }
            }
            return true;
        });
        for (UpdateCheckBean.DataEntity each : UpdateManager.getInstance().getUpdateCheckBean().getData()) {
            assertTrue(downloadFile(each.getPackageName(), each.getPackageCode()).exists());
        }
    }

    @Test
    public void aRunningUpdateIsPausedWithTheOneKeyButton() throws Exception {
        shadowOf(app.getPackageManager()).installPackage(packageInfo("com.example.store.guard", 1, "1.0"));
        try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // the update restored from download_info.db runs, but its server has not answered yet
            AppInfoBean guard = appInfo(355002);
            guard.setDownLoadUrl("http://127.0.0.1:" + stalled.getLocalPort() + "/guard.apk");
            DownloadInfo info = new DownloadInfo(guard.getId());
            info.setAppInfoBean(guard);
            info.saveToDB();
            DownloadDispatcher.getInstance().initFromDB();

            UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
            pullToRefresh(update);
            Button all = update.findViewById(R.id.install_submit);
            waitFor(() -> "一键暂停".contentEquals(all.getText()));
            tap(all);
            Button item = ((LinearLayout) update.findViewById(R.id.item_layout)).getChildAt(0).findViewById(R.id.iv_right);
            waitFor(() -> "继续".contentEquals(item.getText()) && all.getText().toString().startsWith("一键升级"));
        }
    }

    @Test
    public void eachCheckReloadsTheListOnce() throws Exception {
        shadowOf(app.getPackageManager()).installPackage(packageInfo("com.example.store.guard", 1, "1.0"));
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        LinearLayout items = update.findViewById(R.id.item_layout);
        AtomicInteger shown = new AtomicInteger();
        items.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                shown.incrementAndGet();
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        for (int check = 1; check <= 3; check++) {
            pullToRefresh(update);
            int expected = check;
            waitFor(() -> shown.get() >= expected);
        }
        long settle = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > settle);
        assertEquals(3, shown.get());
    }

    /**
     * A user's pull, made once the last refresh's header has closed: the layout takes no refresh
     * while its header still shows an answer (for 300 ms after the refresh began, then its close).
     */
    private static void pullToRefresh(UpdateActivity update) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ((SmartRefreshLayout) update.findViewById(R.id.recommend_refresh)).autoRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static int visibleChildren(LinearLayout layout) {
        int visible = 0;
        for (int i = 0; i < layout.getChildCount(); i++) {
            visible += layout.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return visible;
    }

    private static String text(UpdateActivity update, int id) {
        return ((TextView) update.findViewById(id)).getText().toString();
    }
}
