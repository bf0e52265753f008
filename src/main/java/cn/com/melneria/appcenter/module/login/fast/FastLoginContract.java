/*
 * Defines the SMS-code login contracts: the model sends a code for a phone plus slider token and
 * logs in with phone and code to get an Account, and the view hears whether sending worked.
 */
package cn.com.melneria.appcenter.module.login.fast;

import android.content.Context;

import cn.com.melneria.appcenter.common.base.BaseView;
import cn.com.melneria.appcenter.common.utils.Account;

import io.reactivex.Observable;

public class FastLoginContract {

    interface Model {
        Observable<String> send(String phone, String token);

        Observable<Account> login(Context ctx, String phone, String code);
    }

    interface View extends BaseView {
        void onSendSuccess();

        void onSendFail(String msg);
    }

    interface Presenter {
        void send(String phone, String token);

        void login(String phone, String code);
    }
}
