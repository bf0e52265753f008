/*
 * Runs PhoneBindModel requests on the io scheduler, delivers results on the main thread and turns
 * them into View callbacks. Each subscription is auto-disposed at the view's ON_DESTROY, so
 * callbacks stop once the activity is destroyed. A successful bind posts LoginEvent(true) on RxBus
 * before notifying the view, and cancelling logs out and posts LoginEvent(false, msg).
 */
package cn.com.melneria.appcenter.module.bind;

import androidx.lifecycle.Lifecycle;

import cn.com.melneria.appcenter.common.Events.LoginEvent;
import cn.com.melneria.appcenter.common.RxBus;
import cn.com.melneria.appcenter.common.base.BasePresenter;
import cn.com.melneria.appcenter.common.utils.AccountUtils;

import com.velrelin.android.develop.sns.MFSnsUser;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class PhoneBindPresenter extends BasePresenter<PhoneBindContract.View> implements PhoneBindContract.Presenter {
    private PhoneBindModel model = new PhoneBindModel();

    /**
     * The view is attached afterwards through attachView, so mView must be set before any method
     * here is called.
     */
    PhoneBindPresenter() {
    }

    @Override
    public void sendSMS(String phone, String captchaToken) {
        model.sendSMS(phone, captchaToken).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(mView.getLifecycle(),
                        Lifecycle.Event.ON_DESTROY)))
                .subscribe(result -> mView.onSendSuccess(), e-> {
                    // Only an error whose message is exactly "43" opens the tip; every other
                    // error, including one with a null message, goes to onSendFail.
                    if("43".equals(e.getMessage())) {
                        mView.onShowTip();
                    }else {
                        mView.onSendFail(e.getMessage());
                    }
                });
    }

    @Override
    public void cancelBind(String msg) {
        // Logout runs before the failed LoginEvent is posted; msg may be empty, as on the
        // TipDialog path.
        AccountUtils.loginOut(mView.getCtx());
        RxBus.get().post(new LoginEvent(false, msg));
    }

    @Override
    public void bind(OpenUser openUser, int type, String phone, String verifyCode) {
        // A null openUser binds to the current session; otherwise the third-party identity and
        // type go to quick bind.
        if (openUser == null) { // bind mobile phone
            model.bindMobile(mView.getCtx(), phone, verifyCode).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(mView.getLifecycle(),
                            Lifecycle.Event.ON_DESTROY)))
                    .subscribe(result -> {
                        RxBus.get().post(new LoginEvent(true));
                        mView.onBindSuccess();
                    }, t -> mView.onBindFail(t.getMessage()));
        } else { // quick bind
            model.quickBind(mView.getCtx(), createMFSnsUser(openUser), type, phone, verifyCode).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(mView.getLifecycle(),
                            Lifecycle.Event.ON_DESTROY)))
                    .subscribe(result -> {
                        RxBus.get().post(new LoginEvent(true));
                        mView.onBindSuccess();
                    }, t -> mView.onBindFail(t.getMessage()));
        }
    }

    /**
     * Copies unionId, openId, access token, nickname and icons from OpenUser into the MFSnsUser
     * type the model expects.
     */
    private MFSnsUser createMFSnsUser(OpenUser openUser) {
        MFSnsUser user = new MFSnsUser();
        user.setUnionid(openUser.getUnionId());
        user.setOpenId(openUser.getOpenId());
        user.setAccessToken(openUser.getAccessToken());
        user.setNickname(openUser.getNickname());
        user.setIcons(openUser.getIcons());
        return user;
    }
}
