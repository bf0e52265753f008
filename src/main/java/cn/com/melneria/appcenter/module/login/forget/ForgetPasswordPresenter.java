/*
 * Drives the reset flow and keeps the tokens between steps. The token from sendSms feeds
 * checkCaptcha, and the token from checkCaptcha feeds resetPassword, so the calls must come in
 * that order. Each request runs on the io scheduler, delivers on the main thread, and is disposed
 * at the view's ON_DESTROY. Results and error messages go to the view's callbacks.
 */
package cn.com.melneria.appcenter.module.login.forget;

import androidx.lifecycle.Lifecycle;

import cn.com.melneria.appcenter.common.base.BasePresenter;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ForgetPasswordPresenter extends BasePresenter<ForgetPasswordContract.View> implements ForgetPasswordContract.Presenter {

    private ForgetPasswordModel model = new ForgetPasswordModel();
    /**
     * Stays null until sendSms succeeds; checkCaptcha passes it on as it is.
     */
    private String mobileToken;
    /**
     * Set only when checkCaptcha succeeds; resetPassword sends it with the new password.
     */
    private String captchaToken;

    ForgetPasswordPresenter() {
    }

    @Override
    public void sendSms(String phone, String sliderToken) {
        model.sendSMS(phone, sliderToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(mView.getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(token -> {
                    mobileToken = token;
                    mView.onSmsSuccess();
                }, e -> {
                    // Forwards the error text, such as the server desc produced by the model, for
                    // the view to show.
                    mView.onFail(e.getMessage());
                });
    }

    @Override
    public void checkCaptcha(String captcha) {
        model.checkCaptcha(mobileToken, captcha)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(mView.getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(token -> {
                    captchaToken = token;
                    mView.onNext();
                }, e -> {
                    mView.onFail(e.getMessage());
                });
    }

    @Override
    public void resetPassword(String password, String confirm) {
        // The two passwords are compared exactly. A mismatch is reported to the view without any
        // network request.
        if (confirm.equals(password)) {
            model.resetPassword(password, captchaToken)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(mView.getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                    .subscribe(result -> {
                        mView.onResetSuccess();
                    }, e -> {
                        mView.onFail(e.getMessage());
                    });
        } else {
            mView.onFail("两次输入的密码不一致，请重新输入！");
        }
    }
}
