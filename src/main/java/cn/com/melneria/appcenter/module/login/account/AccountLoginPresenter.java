/*
 * Runs AccountLoginModel's login chain and turns its outcome into an app-wide event or a screen
 * change. Success posts a successful LoginEvent on RxBus or opens PhoneBindActivity; failure asks
 * the view for a captcha or posts a failed LoginEvent.
 */
package cn.com.melneria.appcenter.module.login.account;

import android.content.Intent;

import androidx.lifecycle.Lifecycle;

import cn.com.melneria.appcenter.common.Events.LoginEvent;
import cn.com.melneria.appcenter.common.RxBus;
import cn.com.melneria.appcenter.common.base.BasePresenter;
import cn.com.melneria.appcenter.module.bind.PhoneBindActivity;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class AccountLoginPresenter extends BasePresenter<AccountLoginContract.View> implements AccountLoginContract.Presenter {

    private AccountLoginModel model;

    AccountLoginPresenter(){
        model = new AccountLoginModel();
    }

    @Override
    public void login(String account, String password, String token) {
        // The chain runs on the io scheduler and delivers on the main thread, and AutoDispose
        // drops the subscription at the view's ON_DESTROY so no callback reaches a destroyed view.
        model.login(mView.getCtx(), account, password, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(mView.getLifecycle(), Lifecycle.Event.ON_DESTROY)))

                .subscribe(
                        bindCode -> {
                            // 1 means the mobile phone is already bound
                            if (bindCode == 1) {
                                RxBus.get().post(new LoginEvent(true));
                            } else {
                                // Any code other than 1 sends the user to bind a phone, and no
                                // LoginEvent is posted.
                                mView.getCtx().startActivity(new Intent(mView.getCtx(), PhoneBindActivity.class));
                            }
                        },
                        error ->{
                            // An error whose message is exactly "4" is the only case that opens
                            // the captcha instead of reporting failure; the fragment then retries
                            // with a token.
                            if ("4".equals(error.getMessage())) {
                                mView.onShowCaptchaDialog();
                            } else {
                                RxBus.get().post(new LoginEvent(false, error.getMessage()));
                            }
                        });
    }

}
