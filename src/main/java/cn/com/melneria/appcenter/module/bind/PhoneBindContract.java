/*
 * Declares the MVP contract for phone binding: the Model exposes network work as RxJava
 * Observables, the Presenter is called from the View's controls, and the View receives results as
 * callbacks.
 */
package cn.com.melneria.appcenter.module.bind;

import android.content.Context;

import cn.com.melneria.appcenter.common.base.BaseView;
import cn.com.melneria.appcenter.common.utils.Account;

import com.velrelin.android.develop.sns.MFSnsUser;

import io.reactivex.Observable;

public class PhoneBindContract {
    interface Model {
        /**
         * Emits a value when the code is sent; an error goes to the subscriber's error handler.
         */
        Observable<String> sendSMS(String phone, String captchaToken);

        // bind mobile phone
        Observable<String> bindMobile(Context ctx, String phone, String verifyCode);

        // quick login
        Observable<Account> quickBind(Context ctx, MFSnsUser user, int type, String phone, String verifyCode);
    }

    interface View extends BaseView {
        void onSendSuccess();

        void onSendFail(String msg);

        void onBindSuccess();

        void onBindFail(String msg);

        /**
         * Called instead of onSendFail for one specific send error; the presenter decides which.
         */
        void onShowTip();
    }

    interface Presenter {
        void sendSMS(String phone, String captchaToken);

        void cancelBind(String msg);

        void bind(OpenUser openUser, int type, String phone, String verifyCode);
    }
}
