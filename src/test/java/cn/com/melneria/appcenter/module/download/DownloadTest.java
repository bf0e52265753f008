package cn.com.melneria.appcenter.module.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.Env;
import cn.com.melneria.appcenter.common.Events.NetworkEvent;
import cn.com.melneria.appcenter.common.RxBus;
import cn.com.melneria.appcenter.common.utils.PreferencesUtils;
import cn.com.melneria.appcenter.module.download.core.DownloadDispatcher;
import cn.com.melneria.appcenter.module.download.core.info.DownloadInfo;
import cn.com.melneria.appcenter.module.download.manager.DownloadManagerActivity;
import cn.com.melneria.appcenter.module.main.MainActivity;
import cn.com.melneria.appcenter.module.recommend.RecommendHomeBean;
import cn.com.melneria.appcenter.service.DownloadService;

/** The download engine: buttons, Wi-Fi gating, the service, and MainActivity's set-up and teardown. */
public class DownloadTest extends AppTest {

    @Test
    public void aManagementTabButtonDownloadsTheServersApkAndOpensTheInstallerOnIt() throws Exception {
        MainActivity main = startMain().get();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        assertEquals("init", service.getStringExtra("action"));

        showManagementTab(main);
        RecommendHomeBean.FeaturedRecommendBean featured = PreferencesUtils.getFeaturedJson().get(0);
        Button button = main.findViewById(R.id.management_recommend_app1).findViewById(R.id.recommend_app_btn);
        assertEquals("下载", button.getText().toString());
        tap(button);
        waitFor(() -> "安装".contentEquals(button.getText()));

        byte[] served = serverApk(featured.getPackageName(), featured.getPackageCode());
        File apk = downloadFile(featured.getPackageName(), featured.getPackageCode());
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(FileProvider.getUriForFile(app, "cn.com.melneria.appcenter.free", apk), install.getData());
    }

    @Test
    public void offWifiTheUserChoosesBetweenMobileDataAndWaitingForWifi() throws Exception {
        storeFeatured();
        switchNetwork(false);
        List<NetworkEvent> events = new CopyOnWriteArrayList<>();
        RxBus.get().toObservable(NetworkEvent.class).subscribe(events::add);
        DownloadManagerActivity manager = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        waitFor(() -> manager.findViewById(R.id.management_recommend_app1).isShown());
        List<RecommendHomeBean.FeaturedRecommendBean> featured = PreferencesUtils.getFeaturedJson();
        Button waits = manager.findViewById(R.id.management_recommend_app1).findViewById(R.id.recommend_app_btn);
        Button goes = manager.findViewById(R.id.management_recommend_app2).findViewById(R.id.recommend_app_btn);

        tap(waits);
        assertEquals("下载提示", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
        answerDialog(AlertDialog.BUTTON_POSITIVE); // Wi-Fi智能下载
        tap(goes);
        answerDialog(AlertDialog.BUTTON_NEGATIVE); // 继续下载
        waitFor(() -> "安装".contentEquals(goes.getText()) && "等Wi-Fi".contentEquals(waits.getText()));
        File waiting = downloadFile(featured.get(0).getPackageName(), featured.get(0).getPackageCode());
        assertFalse(waiting.exists());

        switchNetwork(true);
        waitFor(() -> "安装".contentEquals(waits.getText()));
        assertArrayEquals(serverApk(featured.get(0).getPackageName(), featured.get(0).getPackageCode()), Files.readAllBytes(waiting.toPath()));
        NetworkEvent regained = events.get(events.size() - 1);
        assertTrue(regained.isWifi && regained.isAvaliable);
    }

    @Test
    public void theDownloadServiceShowsProgressWhileATaskRuns() throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class,
                new Intent().putExtra("action", "init")).create().startCommand(0, 1);
        try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // a download left unfinished in download_info.db, whose server has not answered yet
            AppInfoBean guard = appInfo(355002);
            guard.setDownLoadUrl("http://127.0.0.1:" + stalled.getLocalPort() + "/guard.apk");
            DownloadInfo info = new DownloadInfo(guard.getId());
            info.setAppInfoBean(guard);
            info.saveToDB();
            DownloadDispatcher.getInstance().initFromDB();
            waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1);
            assertEquals("正在下载1个应用", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle());
        }
        waitFor(() -> shadowOf(notifications).getAllNotifications().isEmpty());
        service.destroy();
    }

    @Test
    public void reenteringMainActivityAfterItsTeardownRestoresDownloadsAndInstallTracking() throws Exception {
        startMain().pause().stop().destroy();
        assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        MainActivity main = startMain().get();
        showManagementTab(main);
        RecommendHomeBean.FeaturedRecommendBean featured = PreferencesUtils.getFeaturedJson().get(1);
        Button button = main.findViewById(R.id.management_recommend_app2).findViewById(R.id.recommend_app_btn);
        tap(button);
        waitFor(() -> "安装".contentEquals(button.getText()));
        install(featured.getPackageName(), featured.getPackageCode(), "1");
        waitFor(() -> "打开".contentEquals(button.getText()));
    }

    @Test
    public void backInTheForegroundTheAppDropsDownloadsWhoseFileIsGone() {
        ActivityController<MainActivity> controller = startMain();
        MainActivity main = controller.get();
        showManagementTab(main);
        Button button = main.findViewById(R.id.management_recommend_app1).findViewById(R.id.recommend_app_btn);
        tap(button);
        waitFor(() -> "安装".contentEquals(button.getText()));
        for (File file : Env.externalCacheDir.listFiles()) {
            file.delete();
        }
        controller.pause().stop();
        controller.restart().start().resume();
        waitFor(() -> "下载".contentEquals(button.getText()));
    }
}
