package cn.com.melneria.appcenter.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.velrelin.android.develop.sns.MFSnsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.Interface;
import cn.com.melneria.appcenter.common.utils.AccountUtils;
import cn.com.melneria.appcenter.common.utils.PreferencesUtils;
import cn.com.melneria.appcenter.module.login.AccountTestBase;
import cn.com.melneria.appcenter.module.terminal.webview.WebViewActivity;
import cn.com.melneria.appcenter.service.GeTuiIntentService;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends AccountTestBase {

    private static int notifications() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    @Test
    public void togglesAreKeptWhereTheAppReadsThem() {
        int[] icons = {R.id.setting_img_icon, R.id.setting_update_icon, R.id.setting_install_icon, R.id.setting_delete_icon, R.id.setting_push_icon};
        BooleanSupplier[] read = {PreferencesUtils::getSettingLoadImg, PreferencesUtils::getSettingUpdate,
                PreferencesUtils::getSettingInstall, PreferencesUtils::getSettingDelete, PreferencesUtils::getSettingPush};
        SettingActivity setting = start(SettingActivity.class);
        for (int i = 0; i < icons.length; i++) {
            boolean before = read[i].getAsBoolean();
            assertEquals(before, setting.findViewById(icons[i]).isSelected());
            click(setting, icons[i]);
            assertEquals(!before, read[i].getAsBoolean());
        }
        SettingActivity reopened = start(SettingActivity.class);
        for (int i = 0; i < icons.length; i++) {
            assertEquals(read[i].getAsBoolean(), reopened.findViewById(icons[i]).isSelected());
        }

        // the push service asks the push switch, now off, before it shows a message
        GeTuiIntentService.pushToClientMessage("task", "message", setting, "1", "新版本上线", false, false);
        assertEquals(0, notifications());
        click(reopened, R.id.setting_push_icon);
        GeTuiIntentService.pushToClientMessage("task", "message", setting, "1", "新版本上线", false, false);
        assertEquals(1, notifications());
    }

    @Test
    public void bindAccountBindsAndUnbindsQq() {
        click(start(SettingActivity.class), R.id.setting_binding_tv);
        BindAccoundActivity bind = follow(BindAccoundActivity.class);
        View unbind = bind.findViewById(R.id.qq_unbind_btn);
        assertEquals(View.GONE, unbind.getVisibility());

        click(bind, R.id.qq_bind_layout);
        waitForToast("绑定成功");
        assertEquals(View.VISIBLE, unbind.getVisibility());
        assertEquals(BindAccoundActivity.RESULT_BIND_TENCENT, shadowOf(bind).getResultCode());
        assertEquals("on", bind.getSharedPreferences("to_tencent", Context.MODE_PRIVATE).getString("to_tencent_state", null));
        click(bind, R.id.qq_bind_layout);
        waitForToast("已经绑定");

        click(bind, R.id.qq_unbind_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_OK).performClick();
        waitForToast("注销成功!");
        assertEquals(View.GONE, unbind.getVisibility());
        assertEquals(BindAccoundActivity.RESULT_UNBIND_TENCENT, shadowOf(bind).getResultCode());
        assertFalse(MFSnsUtil.isAuthorized(bind, 3));
    }

    @Test
    public void linksOpenPrivacyTermsAndUnregisterPages() {
        SettingActivity setting = start(SettingActivity.class);
        int[] links = {R.id.setting_private_tv, R.id.setting_user_tv, R.id.setting_unregister_tv};
        String[] urls = {Interface.PCONLINE_PRIVATE_SERVICE, Interface.PCONLINE_SERVICE, Interface.PCONLINE_UNREGISTER};
        for (int i = 0; i < links.length; i++) {
            click(setting, links[i]);
            Intent web = nextStarted();
            assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(urls[i], web.getStringExtra("uri_url"));
        }
    }

    @Test
    public void logOutShowsAndWorksOnceLoggedInWhileTheScreenWasOpen() {
        SettingActivity setting = start(SettingActivity.class);
        assertEquals(View.GONE, setting.findViewById(R.id.logout).getVisibility());
        // e.g. logged in from the unregister page opened here
        signIn("storeuser", "Store1234");
        leaveAndReturn(setting);
        assertEquals(View.VISIBLE, setting.findViewById(R.id.logout).getVisibility());

        click(setting, R.id.logout);
        waitForToast("退出成功");
        assertFalse(AccountUtils.isLogin(setting));
        assertEquals(View.GONE, setting.findViewById(R.id.logout).getVisibility());
        assertEquals(View.GONE, setting.findViewById(R.id.setting_unregister_tv).getVisibility());
    }
}
