/*
 * Declares the View, Presenter and Model interfaces of the reset flow, which link screen
 * callbacks, user actions and Observable-based server calls.
 */
package cn.com.melneria.appcenter.module.login.forget;

import cn.com.melneria.appcenter.common.base.BaseView;

import io.reactivex.Observable;

public class ForgetPasswordContract {
    interface View extends BaseView {
        void onSmsSuccess();

        void onFail(String msg);

        void onNext();

        void onResetSuccess();
    }


    interface Presenter {
        /**
         * 发送短信
         */
        void sendSms(String phone, String sliderToken);

        /**
         * 检查验证码
         */
        void checkCaptcha(String captcha);

        /**
         * 重置密码
         */
        void resetPassword(String password, String confirm);
    }


    /**
     * Each call emits a String. The presenter keeps the results of sendSMS and checkCaptcha as the
     * token arguments for the following step.
     */
    interface Model {
        /**
         * 发送短信
         */
        Observable<String> sendSMS(String phone, String sliderToken);

        /**
         * 检查验证码
         */
        Observable<String> checkCaptcha(String mobileToken, String captcha);

        /**
         * 重置密码
         */
        Observable<String> resetPassword(String password, String captchaToken);
    }
}
