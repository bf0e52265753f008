package cn.com.fentara.android.browser.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.example.tuesday.down.NetworkUtils;

import cn.com.fentara.android.browser.OldManage;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.utils.AccountUtils;
import cn.com.fentara.android.browser.utils.SettingSaveUtil;
import cn.com.fentara.android.common.config.Env;
import cn.com.melneria.appcenter.common.utils.Account;

public class SettingActivityTest extends OldManage {

	/**
	 * Each switch shows and keeps its own setting: the push switch leaves the picture setting alone;
	 * auto-install needs root; 注销帐号 logs the user out.
	 */
	@Test
	public void switchesKeepTheirSettingsAndLogOut() {
		Account account = new Account();
		account.setType(AccountUtils.PASSPORT);
		account.setUsername("storeuser");
		account.setSessionId("s1");
		AccountUtils.saveAccount(application(), account);
		Env.isSaveFlow = SettingSaveUtil.isSaveFlow(application());
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

		settings.findViewById(R.id.switch_wifi_mode).performClick();
		assertFalse(DownloadSettingUtil.isOnlyWifiDownload(settings));
		assertFalse(NetworkUtils.JUST_WIFI_LOAD);
		settings.findViewById(R.id.switch_del_after_setup).performClick();
		assertFalse(DownloadSettingUtil.isDelApkAfterSetup(settings));

		View push = settings.findViewById(R.id.switch_push_status);
		push.performClick();
		assertFalse(push.isSelected() || SettingSaveUtil.getPushStatus(settings));
		push.performClick();
		assertTrue(push.isSelected() && SettingSaveUtil.getPushStatus(settings));
		assertFalse(Env.isSaveFlow);
		settings.findViewById(R.id.switch_no_pic_mode).performClick();
		assertFalse(SettingSaveUtil.isNoPicMode(settings));

		View autoInstall = settings.findViewById(R.id.switch_auto_install);
		autoInstall.performClick();
		assertEquals("root权限申请失败", ShadowToast.getTextOfLatestToast());
		assertFalse(autoInstall.isSelected() || SettingSaveUtil.isAutoInstallApk(settings));

		View logout = settings.findViewById(R.id.btn_logout);
		assertEquals(View.VISIBLE, logout.getVisibility());
		logout.performClick();
		dialogButton(R.id.dialog_OK);
		assertEquals("注销成功!", ShadowToast.getTextOfLatestToast());
		assertFalse(AccountUtils.isLogin(settings));
		assertEquals(View.GONE, logout.getVisibility());
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
	}
}
