/*
 * Subscribes to FastLoginModel's send and login streams on the io scheduler, delivers results on
 * the main thread, and disposes them at the view's ON_DESTROY through AutoDispose.
 */
package cn.com.melneria.appcenter.module.login.fast;

import androidx.lifecycle.Lifecycle;

import cn.com.melneria.appcenter.common.Events.LoginEvent;
import cn.com.melneria.appcenter.common.RxBus;
import cn.com.melneria.appcenter.common.base.BasePresenter;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class FastLoginPresenter extends BasePresenter<FastLoginContract.View> implements FastLoginContract.Presenter {

    private FastLoginModel model;

    FastLoginPresenter(){
        model = new FastLoginModel();
    }

    @Override
    public void send(String phone, String token) {
        // The string the send emits is ignored: success just calls onSendSuccess, and an error
        // passes its message to onSendFail.
        model.send(phone, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(mView.getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(
                        x -> mView.onSendSuccess(),
                        x -> mView.onSendFail(x.getMessage()));
    }

    @Override
    public void login(String phone, String code) {
        // Login results go out only as a LoginEvent on RxBus, success with a fixed message and
        // failure with the error's message; unlike the password flow there is no phone-bind step.
        model.login(mView.getCtx(), phone, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(mView.getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(
                        account -> RxBus.get().post(new LoginEvent(true, "登录成功")),
                        x -> RxBus.get().post(new LoginEvent(false, x.getMessage()))
                );
    }
}
