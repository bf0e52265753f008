package cn.com.melneria.appcenter.module.login.forget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ViewSwitcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.module.login.AccountTestBase;
import cn.com.melneria.appcenter.module.login.LoginActivity;
import cn.com.melneria.appcenter.module.login.LoginActivityTest;
import cn.com.melneria.appcenter.module.login.PassportAPI;
import cn.com.melneria.appcenter.module.login.account.AccountLoginFragment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForgetPasswordActivityTest extends AccountTestBase {

    @Test
    public void resetsThePasswordInThreeStepsFromTheAccountPage() {
        LoginActivity login = LoginActivityTest.openAccountPage(this);
        LoginActivityTest.page(login, AccountLoginFragment.class).findViewById(R.id.tv_forget_password).performClick();
        ForgetPasswordActivity forget = follow(ForgetPasswordActivity.class);
        ViewSwitcher steps = forget.findViewById(R.id.forget_view_switcher);

        // 1: the registered phone gets a code once the slider is solved
        type(forget, R.id.edt_phone, "13700000004");
        click(forget, R.id.tv_get_captcha);
        solveCaptcha();
        waitForToast("短信验证码已发送成功");
        // 2: the code moves on to the password page
        type(forget, R.id.edt_captcha, smsTo("13700000004"));
        click(forget, R.id.btn_next_step);
        waitFor(() -> steps.getDisplayedChild() == 1);
        // 3: the new password, typed twice alike
        type(forget, R.id.edt_password, "Remember99");
        type(forget, R.id.edt_confirm_password, "Remember98");
        click(forget, R.id.btn_finish);
        waitForToast("两次输入的密码不一致，请重新输入！");
        assertFalse(forget.isFinishing());
        type(forget, R.id.edt_confirm_password, "Remember99");
        click(forget, R.id.btn_finish);
        waitFor(forget::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(forget).getResultCode());

        assertEquals("20004", PassportAPI.pcLogin("forgetful", "Remember99", null).blockingFirst().getUserId());
    }
}
