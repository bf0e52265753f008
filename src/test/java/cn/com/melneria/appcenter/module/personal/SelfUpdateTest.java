package cn.com.melneria.appcenter.module.personal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.view.View;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.utils.PreferencesUtils;
import cn.com.melneria.appcenter.module.download.AppTest;

/** The device runs an older build (versionCode 100) of the app than the store has (120). */
public class SelfUpdateTest extends AppTest {

    @BeforeClass
    public static void olderBuild() {
        beforeStart = context -> {
            PackageInfo self = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
            self.versionCode = 100;
            self.versionName = "1.0.0";
        };
    }

    @AfterClass
    public static void currentBuild() {
        beforeStart = null;
    }

    @Test
    public void withAutoUpdateOnTheNewVersionDownloadsByItself() throws Exception {
        View menu = startMain().get().findViewById(R.id.sliding_menu_left);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.personal_new_version_tip).getVisibility());
        File apk = downloadFile("cn.com.melneria.appcenter", 120);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertArrayEquals(serverApk("cn.com.melneria.appcenter", 120), Files.readAllBytes(apk.toPath()));
        tap(menu.findViewById(R.id.percent_check_layout));
        waitFor(() -> "请在下载管理页继续操作".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void withAutoUpdateOffTheCheckInTheMenuOffersTheNewVersionAndDownloadsIt() throws Exception {
        PreferencesUtils.setSettingUpdate(false);
        View menu = startMain().get().findViewById(R.id.sliding_menu_left);
        tap(menu.findViewById(R.id.percent_check_layout));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("版本更新", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        File apk = downloadFile("cn.com.melneria.appcenter", 120);
        assertArrayEquals(serverApk("cn.com.melneria.appcenter", 120), Files.readAllBytes(apk.toPath()));
    }
}
