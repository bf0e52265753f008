package cn.com.melneria.appcenter.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.Interface;
import cn.com.melneria.appcenter.common.utils.Account;
import cn.com.melneria.appcenter.common.utils.AccountUtils;
import cn.com.melneria.appcenter.module.bind.OpenUser;
import cn.com.melneria.appcenter.module.bind.PhoneBindActivity;
import cn.com.melneria.appcenter.module.login.account.AccountLoginFragment;
import cn.com.melneria.appcenter.module.login.fast.FastLoginFragment;
import cn.com.melneria.appcenter.module.terminal.webview.WebViewActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginActivityTest extends AccountTestBase {

    /** The view of the login page (fast or account) inside LoginActivity's pager. */
    public static View page(FragmentActivity login, Class<? extends Fragment> type) {
        for (Fragment fragment : login.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    public static LoginActivity openAccountPage(AccountTestBase test) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("index", 1);
        return test.start(LoginActivity.class, intent);
    }

    public static void logIn(View page, String account, String password) {
        ((TextView) page.findViewById(R.id.edt_account)).setText(account);
        ((TextView) page.findViewById(R.id.edt_password)).setText(password);
        ((CheckBox) page.findViewById(R.id.cb_protocol)).setChecked(true);
        page.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void accountLoginRefusesAWrongPasswordThenAsksForTheSlider() {
        // the "index" extra is read when the screen is created
        LoginActivity login = openAccountPage(this);
        assertEquals(1, ((ViewPager) login.findViewById(R.id.login_view_pager)).getCurrentItem());
        assertTrue(login.findViewById(R.id.tv_switch).isSelected());
        View page = page(login, AccountLoginFragment.class);

        ((TextView) page.findViewById(R.id.edt_account)).setText("gamefan");
        assertFalse("an empty password keeps the button off", page.findViewById(R.id.btn_login).isEnabled());

        logIn(page, "gamefan", "wrong-password");
        waitForToast("账号或密码错误");
        assertFalse(login.isFinishing());
        assertFalse(AccountUtils.isLogin(login));

        logIn(page, "gamefan", "Game5678");
        solveCaptcha();
        waitFor(login::isFinishing);
        assertEquals(1, toasts("登录成功！"));
        assertEquals("20002", AccountUtils.getLoginAccount(login).getUserId());
        assertEquals(1, AccountUtils.getLoginAccount(login).getType());
    }

    @Test
    public void smsLoginSendsACodeAfterTheSliderAndSignsInWithIt() {
        LoginActivity login = start(LoginActivity.class);
        View page = page(login, FastLoginFragment.class);
        ((TextView) page.findViewById(R.id.edt_phone)).setText("1380000");
        page.findViewById(R.id.tv_get_captcha).performClick();
        waitForToast("请输入正确的手机号码");

        String mobile = newMobile();
        ((TextView) page.findViewById(R.id.edt_phone)).setText(mobile);
        page.findViewById(R.id.tv_get_captcha).performClick();
        solveCaptcha();
        waitForToast("短信验证码已发送成功");
        assertFalse(page.findViewById(R.id.tv_get_captcha).isEnabled());

        ((TextView) page.findViewById(R.id.edt_captcha)).setText(smsTo(mobile));
        assertTrue(page.findViewById(R.id.btn_login).isEnabled());
        ((CheckBox) page.findViewById(R.id.cb_protocol)).setChecked(true);
        page.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("手机用户" + mobile.substring(7), AccountUtils.getLoginAccount(login).getDisplayName());
    }

    @Test
    public void qqLoginBindsAPhoneTheFirstTimeAndThenSignsInDirectly() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_qq_login);
        waitForToast("请勾选服务条款");

        ((CheckBox) page(login, FastLoginFragment.class).findViewById(R.id.cb_protocol)).setChecked(true);
        click(login, R.id.tv_qq_login);
        Intent bindIntent = nextStarted();
        OpenUser user = (OpenUser) bindIntent.getSerializableExtra("user");
        assertTrue(user.getOpenId().startsWith("qq_"));
        assertEquals(3, bindIntent.getIntExtra("type", 0));
        waitForToast("该账号尚未绑定手机号");

        PhoneBindActivity bind = start(PhoneBindActivity.class, bindIntent);
        String mobile = newMobile();
        type(bind, R.id.edt_phone, mobile);
        click(bind, R.id.tv_get_captcha);
        solveCaptcha();
        type(bind, R.id.edt_captcha, smsTo(mobile));
        click(bind, R.id.btn_bind);
        waitFor(() -> bind.isFinishing() && login.isFinishing());
        assertEquals("one success, told once", 1, toasts("登录成功！"));
        Account account = AccountUtils.getLoginAccount(login);
        assertEquals(3, account.getType());
        assertEquals("QQ用户", account.getDisplayName());

        destroy(bind);
        destroy(login);
        AccountUtils.loginOut(RuntimeEnvironment.getApplication());
        LoginActivity again = start(LoginActivity.class);
        ((CheckBox) page(again, FastLoginFragment.class).findViewById(R.id.cb_protocol)).setChecked(true);
        click(again, R.id.tv_qq_login);
        waitFor(again::isFinishing);
        assertTrue(AccountUtils.isLogin(again));
        assertEquals(2, toasts("登录成功！"));
        assertNull("bound now: no phone binding", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void termsAndPrivacyLinksOpenTheirPagesFromBothLoginPages() {
        LoginActivity login = start(LoginActivity.class);
        for (Class<? extends Fragment> type : java.util.Arrays.asList(FastLoginFragment.class, AccountLoginFragment.class)) {
            TextView protocol = page(login, type).findViewById(R.id.tv_protocol);
            ClickableSpan[] links = ((Spanned) protocol.getText()).getSpans(0, protocol.length(), ClickableSpan.class);
            assertEquals(2, links.length);
            String[] urls = {Interface.PCONLINE_SERVICE, Interface.PCONLINE_PRIVATE_SERVICE};
            for (int i = 0; i < links.length; i++) {
                links[i].onClick(protocol);
                Intent web = nextStarted();
                assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
                assertEquals(urls[i], web.getStringExtra("uri_url"));
            }
        }
    }
}
