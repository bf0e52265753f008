package cn.com.fentara.android.browser.inforcenter;

import static cn.com.melneria.appcenter.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import cn.com.fentara.android.browser.OldManage;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.main.MainActivity;
import cn.com.fentara.android.browser.setting.AboutActivity;
import cn.com.fentara.android.browser.utils.AccountUtils;
import cn.com.fentara.android.framework.cache.CacheManager;
import cn.com.melneria.appcenter.common.utils.Account;

public class InforCenterTest extends OldManage {

	/**
	 * The avatar of the personal centre opens the log-in: empty fields and a wrong password are
	 * refused with the reason, the right one logs in and the centre shows the user's nickname,
	 * level and head photo.
	 */
	@Test
	public void logsInFromTheAvatarAndShowsTheUser() {
		MainActivity main = manage(0);
		View centre = main.findViewById(R.id.right_menu_frame);
		TextView name = centre.findViewById(R.id.inforcenter_username);
		assertEquals("点击头像登录", name.getText().toString());
		centre.findViewById(R.id.inforcenter_avatar_layout).performClick();
		ShadowActivity.IntentForResult toLogin = shadowOf(main).getNextStartedActivityForResult();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin.intent).setup().get();

		login.findViewById(R.id.btn_login).performClick();
		assertEquals("用户名或密码不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.et_username)).setText("storeuser");
		((EditText) login.findViewById(R.id.et_password)).setText("Store4321");
		login.findViewById(R.id.btn_login).performClick();
		until(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!login.isFinishing());
		((EditText) login.findViewById(R.id.et_password)).setText("Store1234");
		login.findViewById(R.id.btn_login).performClick();
		until(login::isFinishing);
		assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());

		shadowOf(main).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertEquals("商店用户", name.getText().toString());
		assertEquals(View.VISIBLE, centre.findViewById(R.id.inforcenter_userlevel).getVisibility());
		assertEquals("https://upc.appstore.example/head/20001.jpg", centre.findViewById(R.id.inforcenter_avatar).getTag());
	}

	/**
	 * QQ log-in goes through the SNS sign-in; an open account not bound yet is bound to a new
	 * passport account and logged in. The bind screen then offers to unbind QQ, and binds it again.
	 */
	@Test
	public void logsInWithQqAndBindsIt() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btn_qq_login).performClick();
		until(login::isFinishing);
		Account account = AccountUtils.getLoginAccount(login);
		assertEquals("QQ用户", account.getDisplayName());
		assertEquals(AccountUtils.TENCENT, account.getType());

		BindActivity bind = Robolectric.buildActivity(BindActivity.class).setup().get();
		View unbind = bind.findViewById(R.id.qq_unbind_btn);
		assertEquals(View.VISIBLE, unbind.getVisibility());
		unbind.performClick();
		dialogButton(R.id.dialog_OK);
		assertEquals("注销成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(BindActivity.RESULT_UNBIND_TENCENT, shadowOf(bind).getResultCode());
		assertEquals(View.GONE, unbind.getVisibility());

		bind.findViewById(R.id.qq_bind_layout).performClick();
		until(() -> unbind.getVisibility() == View.VISIBLE);
		assertEquals(BindActivity.RESULT_BIND_TENCENT, shadowOf(bind).getResultCode());
	}

	/**
	 * The centre shows the size of the app's caches and clears them on confirmation; 关于 shows the
	 * version, and following the Weibo account says it failed (Weibo cannot be reached).
	 */
	@Test
	public void clearsTheCacheAndShowsAbout() throws Exception {
		File cached = new File(CacheManager.downloadDir, "page.bin");
		cached.getParentFile().mkdirs();
		Files.write(cached.toPath(), new byte[2 << 20]);
		MainActivity main = manage(0);
		View centre = main.findViewById(R.id.right_menu_frame);
		TextView size = centre.findViewById(R.id.inforcenter_cache_size);
		until(() -> "2.0M".equals(size.getText().toString()));
		centre.findViewById(R.id.inforcenter_cache_clean_layout).performClick();
		dialogButton(R.id.dialog_OK);
		until(() -> "0.0M".equals(size.getText().toString()));
		assertEquals("清除缓存成功!", ShadowToast.getTextOfLatestToast());
		assertFalse(cached.exists());

		centre.findViewById(R.id.inforcenter_about_layout).performClick();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		String versionName = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
		assertEquals("v" + versionName, ((TextView) about.findViewById(R.id.version)).getText().toString());
		about.findViewById(R.id.add_attention_btn).performClick();
		until(() -> "关注失败".equals(ShadowToast.getTextOfLatestToast()));
	}
}
