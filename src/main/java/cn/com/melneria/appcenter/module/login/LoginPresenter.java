/*
 * Runs third-party login for the login view. qqLogin reuses a saved authorization for platform 3
 * or starts an SSO flow, whose result arrives through onActivityResult; either way onQQAuthSuccess
 * runs the model's chain on io. A code of 1 is posted as a LoginEvent on RxBus. The subscription
 * made in attachView turns each LoginEvent into onLoginSuccess or onLoginFail. Any other code
 * opens PhoneBindActivity.
 */
package cn.com.melneria.appcenter.module.login;

import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.Lifecycle;

import cn.com.melneria.appcenter.common.Events.LoginEvent;
import cn.com.melneria.appcenter.common.RxBus;
import cn.com.melneria.appcenter.common.base.BasePresenter;
import cn.com.melneria.appcenter.common.utils.AccountUtils;
import cn.com.melneria.appcenter.module.bind.PhoneBindActivity;

import com.velrelin.android.develop.sns.MFSnsAuthListener;
import com.velrelin.android.develop.sns.MFSnsSSOLogin;
import com.velrelin.android.develop.sns.MFSnsUser;
import com.velrelin.android.develop.sns.MFSnsUtil;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class LoginPresenter extends BasePresenter<LoginContract.View> implements LoginContract.Presenter {

    private LoginModel model = new LoginModel();
    private MFSnsSSOLogin ssoAuth;

    @Override
    public void attachView(LoginContract.View view) {
        super.attachView(view);
        // The subscription is made on attach and disposed at ON_DESTROY. It reacts to any
        // LoginEvent on the bus, not only the one posted in onQQAuthSuccess.
        RxBus.get().toObservable(LoginEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(mView.getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(loginEvent -> {
                    if (loginEvent.isLogin) {
                        mView.onLoginSuccess();
                    } else {
                        mView.onLoginFail(loginEvent.message);
                    }
                });
    }

    LoginPresenter() {
    }

    @Override
    public void qqLogin() {
        // An existing authorization skips the SSO screen and goes straight to the passport chain.
        if (MFSnsUtil.isAuthorized(mView.getCtx(), 3)) {
            onQQAuthSuccess(MFSnsUtil.getOpenUser(mView.getCtx(), 3));
        } else {
            MFSnsAuthListener listener = new MFSnsAuthListener() {
                @Override
                public void onSucceeded(Context context, MFSnsUser user) {
                    onQQAuthSuccess(user);
                }
            };
            // Kept in a field so onActivityResult can hand the SSO screen's result back to it.
            ssoAuth = new MFSnsSSOLogin();
            ssoAuth.SSOLogin(mView.getCtx(), 3, listener);
        }
    }

    private void onQQAuthSuccess(MFSnsUser user) {
        model.thirdLogin(mView.getCtx(), user, AccountUtils.TENCENT)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(mView.getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(bindCode -> {
                    // On 1, a LoginEvent is posted; the subscriber in attachView tells the view.
                    if (bindCode == 1) {
                        RxBus.get().post(new LoginEvent(true));
                    } else {
                        mView.getCtx().startActivity(new Intent(mView.getCtx(), PhoneBindActivity.class));
                    }
                }, throwable -> mView.onLoginFail(throwable.getMessage()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ssoAuth stays null when a saved authorization was used, so nothing is forwarded in that
        // case.
        if (ssoAuth != null) {
            ssoAuth.onActivityResult(requestCode, resultCode, data);
        }
    }
}
