package cn.com.melneria.appcenter.module.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.velrelin.android.develop.sns.MFSnsUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.Events.LoginEvent;
import cn.com.melneria.appcenter.common.RxBus;
import cn.com.melneria.appcenter.common.utils.Account;
import cn.com.melneria.appcenter.common.utils.AccountUtils;
import cn.com.melneria.appcenter.module.login.AccountTestBase;
import cn.com.melneria.appcenter.module.login.LoginActivity;
import cn.com.melneria.appcenter.module.login.LoginActivityTest;
import cn.com.melneria.appcenter.module.login.PassportAPI;
import cn.com.melneria.appcenter.module.login.account.AccountLoginFragment;
import io.reactivex.observers.TestObserver;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneBindActivityTest extends AccountTestBase {

    /** Types a phone, passes the slider for its code and binds with the code texted to it. */
    private void bind(PhoneBindActivity bind, String mobile) {
        type(bind, R.id.edt_phone, mobile);
        click(bind, R.id.tv_get_captcha);
        solveCaptcha();
        type(bind, R.id.edt_captcha, smsTo(mobile));
        click(bind, R.id.btn_bind);
        waitFor(bind::isFinishing);
    }

    @Test
    public void accountWithoutAPhoneBindsOneBeforeTheLoginEnds() {
        LoginActivity login = LoginActivityTest.openAccountPage(this);
        LoginActivityTest.logIn(LoginActivityTest.page(login, AccountLoginFragment.class), "unbound", "Unbound357");
        PhoneBindActivity bind = follow(PhoneBindActivity.class);
        assertFalse(login.isFinishing());

        String mobile = newMobile();
        bind(bind, mobile);
        waitFor(login::isFinishing);
        Account account = AccountUtils.getLoginAccount(login);
        assertEquals(mobile, PassportAPI.getUserInfo(login, account).blockingFirst().getMobile());
    }

    @Test
    public void registeredNumberOffersPhoneLoginInstead() {
        signIn("storeuser", "Store1234");
        PhoneBindActivity bind = start(PhoneBindActivity.class);
        type(bind, R.id.edt_phone, "13900000002");
        click(bind, R.id.tv_get_captcha);
        solveCaptcha();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TipDialog);

        ShadowDialog.getLatestDialog().findViewById(R.id.tv_phone_login).performClick();
        assertFalse(AccountUtils.isLogin(bind));
        assertTrue(bind.isFinishing());
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(0, login.getIntExtra("index", -1));
    }

    @Test
    public void backingOutOfForcedBindingLogsOutButNotOfOptionalBinding() {
        TestObserver<LoginEvent> events = RxBus.get().toObservable(LoginEvent.class).test();
        signIn("storeuser", "Store1234");
        PhoneBindActivity forced = start(PhoneBindActivity.class);
        click(forced, R.id.iv_top_back);
        assertTrue(forced.isFinishing());
        assertFalse(AccountUtils.isLogin(forced));
        assertEquals("未绑定手机号，登录失败", events.values().get(events.values().size() - 1).message);

        signIn("storeuser", "Store1234");
        Intent optional = new Intent(RuntimeEnvironment.getApplication(), PhoneBindActivity.class).putExtra("isForce", false);
        PhoneBindActivity fromUserInfo = start(PhoneBindActivity.class, optional);
        click(fromUserInfo, R.id.iv_top_back);
        assertTrue(fromUserInfo.isFinishing());
        assertTrue(AccountUtils.isLogin(fromUserInfo));
        events.dispose();
    }

    @Test
    public void quickBindSignsInAnOpenAccountWhoseBindingIsThenFound() {
        String openId = "sina_" + newMobile();
        OpenUser user = new OpenUser(openId, openId, "token-" + openId, "微博用户", new String[]{"", ""});
        Intent quick = new Intent(RuntimeEnvironment.getApplication(), PhoneBindActivity.class)
                .putExtra("user", user).putExtra("type", 2);
        PhoneBindActivity bind = start(PhoneBindActivity.class, quick);
        bind(bind, newMobile());
        Account account = AccountUtils.getLoginAccount(bind);
        assertEquals(2, account.getType());
        assertEquals("微博用户", account.getDisplayName());

        // the binding check keeps the platform it was asked for, and ends on every answer
        MFSnsUser sina = new MFSnsUser();
        sina.setOpenId(openId);
        sina.setAccessToken(user.getAccessToken());
        sina.setNickname("微博用户");
        sina.setIcons(new String[]{"", ""});
        assertEquals(2, PassportAPI.checkBind(bind, 2, sina).blockingFirst().getType());
        sina.setAccessToken("");
        PassportAPI.checkBind(bind, 2, sina).timeout(10, TimeUnit.SECONDS).test().awaitDone(15, TimeUnit.SECONDS)
                .assertErrorMessage("授权已失效，请重新授权");
    }
}
