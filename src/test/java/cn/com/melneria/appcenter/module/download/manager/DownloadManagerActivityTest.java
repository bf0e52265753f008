package cn.com.melneria.appcenter.module.download.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.List;

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.utils.PreferencesUtils;
import cn.com.melneria.appcenter.module.download.AppTest;
import cn.com.melneria.appcenter.module.download.DownLoadManager;
import cn.com.melneria.appcenter.module.recommend.RecommendHomeBean.FeaturedRecommendBean;
import cn.com.melneria.appcenter.module.update.UpdateActivity;

public class DownloadManagerActivityTest extends AppTest {

    @Test
    public void listsDownloadsStartsThemAllDeletesOneAndClearsTheHistory() throws Exception {
        storeFeatured();
        switchNetwork(false);
        DownloadManagerActivity manager = open();
        List<FeaturedRecommendBean> featured = PreferencesUtils.getFeaturedJson();
        for (int slot = 0; slot < 4; slot++) {
            assertEquals(featured.get(slot).getAppName(), ((TextView) featuredSlot(manager, slot).findViewById(R.id.recommend_app_title)).getText().toString());
        }
        for (int slot = 0; slot < 2; slot++) {
            tap(featuredSlot(manager, slot).findViewById(R.id.recommend_app_btn));
            answerDialog(AlertDialog.BUTTON_POSITIVE); // Wi-Fi智能下载
        }
        LinearLayout downloading = manager.findViewById(R.id.download_item_layout);
        LinearLayout history = manager.findViewById(R.id.history_item_layout);
        waitFor(() -> downloading.getChildCount() == 2);
        assertEquals("下载中(2)", text(manager, R.id.downloading_title));
        assertEquals("已暂停", ((TextView) downloading.getChildAt(0).findViewById(R.id.download_detail)).getText().toString());

        assertEquals("全部开始", text(manager, R.id.downloading_start_all));
        tap(manager.findViewById(R.id.downloading_start_all));
        answerDialog(AlertDialog.BUTTON_NEGATIVE); // 继续下载
        waitFor(() -> history.getChildCount() == 2 && downloading.getChildCount() == 0);
        assertEquals("下载历史(2)", text(manager, R.id.history_title));
        File first = downloadFile(featured.get(0).getPackageName(), featured.get(0).getPackageCode());
        File second = downloadFile(featured.get(1).getPackageName(), featured.get(1).getPackageCode());
        assertTrue(first.exists() && second.exists());

        tap(history.findViewById(featured.get(0).getId()).findViewById(R.id.uninstall));
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> history.getChildCount() == 1);
        assertFalse(first.exists());
        tap(manager.findViewById(R.id.history_clean_all));
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> history.getChildCount() == 0);
        assertFalse(second.exists());

        manager.findViewById(R.id.app_update_layout).performClick();
        assertEquals(UpdateActivity.class.getName(), shadowOf(manager).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void installsAndRemovalsRefreshTheRowsTheFeaturedButtonsAndTheUpdateCount() throws Exception {
        storeFeatured();
        DownloadManagerActivity manager = open();
        List<FeaturedRecommendBean> featured = PreferencesUtils.getFeaturedJson();
        Button downloaded = featuredSlot(manager, 0).findViewById(R.id.recommend_app_btn);
        tap(downloaded);
        LinearLayout history = manager.findViewById(R.id.history_item_layout);
        waitFor(() -> history.getChildCount() == 1 && "安装".contentEquals(downloaded.getText()));

        Button elsewhere = featuredSlot(manager, 2).findViewById(R.id.recommend_app_btn);
        install(featured.get(2).getPackageName(), featured.get(2).getPackageCode(), "9");
        waitFor(() -> "打开".contentEquals(elsewhere.getText()));
        install(featured.get(0).getPackageName(), featured.get(0).getPackageCode(), "9");
        TextView rowButton = history.getChildAt(0).findViewById(R.id.iv_right);
        waitFor(() -> "打开".contentEquals(rowButton.getText()) && "打开".contentEquals(downloaded.getText()));
        assertEquals(1, history.getChildCount());

        TextView redDot = manager.findViewById(R.id.red_dot);
        install("com.example.store.video", 100, "1.0.0");
        waitFor(() -> redDot.isShown() && "1".contentEquals(redDot.getText()));
        uninstall("com.example.store.video");
        waitFor(() -> !redDot.isShown());
        uninstall(featured.get(0).getPackageName());
        waitFor(() -> history.getChildCount() == 0);
    }

    @Test
    public void anInstallWhileTheListIsLoadingLeavesItWhole() throws Exception {
        storeFeatured();
        FeaturedRecommendBean app = PreferencesUtils.getFeaturedJson().get(0);
        DownloadManagerActivity manager = Robolectric.buildActivity(DownloadManagerActivity.class).create().get();
        // the list has been read and is watched, but the main thread has not shown it yet when
        // the system hands PACKAGE_ADDED to the app
        long end = System.currentTimeMillis() + 10_000;
        while (manager.getPresenter().rxbusDisposable == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        shadowOf(this.app.getPackageManager()).installPackage(packageInfo(app.getPackageName(), app.getPackageCode(), "9"));
        DownLoadManager.getInstance().new InstallBroadcastReceiver().onReceive(this.app,
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + app.getPackageName())));
        waitFor(() -> "打开".contentEquals(((TextView) featuredSlot(manager, 0).findViewById(R.id.recommend_app_btn)).getText()));
    }

    private static DownloadManagerActivity open() {
        DownloadManagerActivity manager = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        waitFor(() -> featuredSlot(manager, 0).isShown());
        return manager;
    }

    private static View featuredSlot(DownloadManagerActivity manager, int slot) {
        int[] slots = {R.id.management_recommend_app1, R.id.management_recommend_app2, R.id.management_recommend_app3, R.id.management_recommend_app4};
        return manager.findViewById(slots[slot]);
    }

    private static String text(DownloadManagerActivity manager, int id) {
        return ((TextView) manager.findViewById(id)).getText().toString();
    }
}
