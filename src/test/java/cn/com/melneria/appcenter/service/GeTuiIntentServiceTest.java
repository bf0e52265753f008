package cn.com.melneria.appcenter.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Process;
import android.widget.TextView;

import com.igexin.sdk.PushManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.utils.PreferencesUtils;
import cn.com.melneria.appcenter.common.utils.Wait;
import cn.com.melneria.appcenter.module.launcher.LauncherActivity;
import cn.com.melneria.appcenter.module.main.MainActivity;
import cn.com.melneria.appcenter.module.terminal.master.MasterTerminalActivity;
import stubs.server.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class GeTuiIntentServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    @BeforeClass
    public static void server() {
        StoreServer.ensureRunning();
    }

    /** The app's first start: the user agrees to the terms, then the launcher registers the push service. */
    @Before
    public void startApp() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LauncherActivity.class);
        Robolectric.buildActivity(LauncherActivity.class, launch).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aLinkMessageShowsAndItsTapOpensTheAppDetailScreen() throws Exception {
        Notification shown = push("{\"type\":\"2\",\"content\":\"极速清理更新了\",\"url\":\"appcenter://app-detial/355001\",\"push_id\":\"7\"}");
        assertNotNull(notifications.getNotificationChannel(shown.getChannelId()));
        assertEquals("极速清理更新了", text(shown));
        MasterTerminalActivity detail = Robolectric.buildActivity(MasterTerminalActivity.class, tap(shown)).setup().get();
        TextView name = detail.findViewById(R.id.title);
        Wait.until(() -> "极速清理".contentEquals(name.getText()));
    }

    @Test
    public void aTextMessageOpensTheLauncherOrTheActivityOnTop() {
        ShadowActivityManager activities = shadowOf(app.getSystemService(ActivityManager.class));
        activities.setProcesses(Collections.emptyList());
        Intent tapped = tap(push("{\"type\":\"1\",\"content\":\"本周精选\",\"push_id\":\"8\"}"));
        assertEquals(LauncherActivity.class.getName(), app.getPackageManager().resolveActivity(tapped, 0).activityInfo.name);

        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, MainActivity.class);
        activities.setProcesses(Collections.singletonList(process));
        activities.setTasks(Collections.singletonList(task));
        assertEquals(MainActivity.class.getName(), tap(push("本周精选")).getComponent().getClassName());
    }

    @Test
    public void messagesReachOnlyThisAppVersionOsAndLanguageWhilePushIsOn() {
        assertEquals("新版本", text(push(message(">=120", ">=8", "english"))));
        assertNull(push(message(">=121", ">=8", "all")));
        assertNull(push(message(">=120", "<9", "all")));
        assertNull(push(message(">=120", ">=8", "chinese")));
        PreferencesUtils.setSettingPush(false);
        assertNull(push(message(">=120", ">=8", "all")));
    }

    @Test
    public void aLinkTheAppCannotOpenOrANonNumericIdGetsItsOwnTapTarget() {
        push("{\"type\":\"2\",\"content\":\"a\",\"url\":\"appcenter://app-detial/355001\",\"push_id\":\"1\"}");
        Intent tapped = tap(push("{\"type\":\"2\",\"content\":\"b\",\"url\":\"https://www.appstore.example/news/1.html\",\"push_id\":\"2\"}"));
        assertEquals("cn.com.melneria.appcenter", tapped.getAction());
        tapped = tap(push("{\"type\":\"2\",\"content\":\"c\",\"url\":\"appcenter://app-detial/new-game\",\"push_id\":\"3\"}"));
        assertEquals(MasterTerminalActivity.class.getName(), tapped.getComponent().getClassName());
    }

    /** Delivers the payload as the Getui SDK does; returns the notification it posted, or null. */
    private Notification push(String payload) {
        notifications.cancelAll();
        shadowOf(app).clearStartedServices();
        assertTrue(PushManager.getInstance().deliverTransmitMessage(app, "task", "message", payload.getBytes(StandardCharsets.UTF_8)));
        Robolectric.buildService(GeTuiIntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        return posted.isEmpty() ? null : posted.get(0);
    }

    /** The intent a tap on the notification starts. */
    private static Intent tap(Notification notification) {
        assertTrue(shadowOf(notification.contentIntent).isImmutable());
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static String message(String appVersion, String osVersion, String language) {
        return "{\"messages\":[{\"app_id\":\"appcenter\",\"app_ver\":\"" + appVersion + "\",\"content\":\"新版本\",\"lang\":\""
                + language + "\",\"os_ver\":\"" + osVersion + "\",\"push_id\":5,\"ts\":1700000000000}]}";
    }
}
