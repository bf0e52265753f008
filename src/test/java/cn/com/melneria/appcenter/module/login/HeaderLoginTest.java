package cn.com.melneria.appcenter.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.Interface;
import cn.com.melneria.appcenter.common.base.BaseWebView;
import cn.com.melneria.appcenter.common.utils.AccountUtils;
import cn.com.melneria.appcenter.module.login.account.AccountLoginFragment;
import cn.com.melneria.appcenter.module.management.ManagementFragment;
import cn.com.melneria.appcenter.module.setting.SettingActivity;
import cn.com.melneria.appcenter.module.terminal.webview.WebViewActivity;
import cn.com.melneria.appcenter.module.userInfo.UserInfoActivity;

/**
 * Log-in as the app starts it: from the Management header and the personal menu (one-key login is
 * unavailable, so LoginActivity opens), and from a web page that wants the session back. The two
 * headers are hosted as MainActivity hosts them (its sliding-menu layout and a Management tab),
 * without MainActivity's download service, whose singleton outlives each test's application.
 */
@RunWith(RobolectricTestRunner.class)
public class HeaderLoginTest extends AccountTestBase {

    @Test
    public void headersOpenLoginShowTheUsersNameAndLoseItOnLogOut() {
        // the personal menu shows free memory as a share of the total
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        FragmentActivity main = start(FragmentActivity.class);
        main.setContentView(R.layout.slidingmenuleft);
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ManagementFragment()).commitNow();
        TextView managementName = main.findViewById(R.id.management_name);
        TextView personalName = main.findViewById(R.id.personal_name);
        assertEquals("点击登录", managementName.getText().toString());

        click(main, R.id.percent_login_layout);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        managementName.performClick();
        LoginActivity login = follow(LoginActivity.class);
        click(login, R.id.tv_switch);
        LoginActivityTest.logIn(LoginActivityTest.page(login, AccountLoginFragment.class), "storeuser", "Store1234");
        waitFor(login::isFinishing);
        assertEquals("商店用户", managementName.getText().toString());
        assertEquals("商店用户", personalName.getText().toString());

        managementName.performClick();
        assertEquals(UserInfoActivity.class.getName(), nextStarted().getComponent().getClassName());

        click(main, R.id.management_setting);
        click(follow(SettingActivity.class), R.id.logout);
        assertEquals("点击登录", managementName.getText().toString());
        assertEquals("点击登录", personalName.getText().toString());
    }

    @Test
    public void loginAskedByAWebPageHandsTheSessionToItsCallback() {
        Intent page = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("uri_url", Interface.PCONLINE_UNREGISTER);
        WebViewActivity web = start(WebViewActivity.class, page);
        BaseWebView webView = web.findViewById(R.id.page_webview);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, BaseWebView.WEBVIEW_LOGIN + "onLogin"));
        waitFor(() -> shadowOf(web).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult asked = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(BaseWebView.REQUEST_CODE, asked.requestCode);

        LoginActivity login = start(LoginActivity.class, asked.intent);
        click(login, R.id.tv_switch);
        LoginActivityTest.logIn(LoginActivityTest.page(login, AccountLoginFragment.class), "storeuser", "Store1234");
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        webView.onActivityResult(asked.requestCode, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertEquals("javascript:onLogin('" + AccountUtils.getSessionId(web) + "')", shadowOf(webView).getLastLoadedUrl());
    }
}
