/*
 * Groups the password-login contracts: a model that turns credentials and an optional captcha
 * token into an integer result, a view that can open a captcha, and a presenter.
 */
package cn.com.melneria.appcenter.module.login.account;

import android.content.Context;

import cn.com.melneria.appcenter.common.base.BaseView;

import io.reactivex.Observable;

public class AccountLoginContract {


    interface Model{
        Observable<Integer> login(Context ctx, String account, String password, String token);
    }

    interface View extends BaseView {
        void onShowCaptchaDialog();
    }

    interface Presenter {
        void login(String account, String password, String token);
    }
}
