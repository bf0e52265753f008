/*
 * Shows the signed-in account on the user-info screen and uploads a new avatar. loadData displays
 * the stored account and closes the screen when a logout LoginEvent arrives. uploadImage checks
 * the file and uploads it on an io thread. On success it saves a cache-busting photo URL to the
 * account, announces the change with LoginEvent(true) and refreshes the view.
 */
package cn.com.melneria.appcenter.module.userInfo;

import androidx.lifecycle.Lifecycle;

import cn.com.melneria.appcenter.common.Events.LoginEvent;
import cn.com.melneria.appcenter.common.RxBus;
import cn.com.melneria.appcenter.common.base.BasePresenter;
import cn.com.melneria.appcenter.common.utils.Account;
import cn.com.melneria.appcenter.common.utils.AccountUtils;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class UserInfoPresenter extends BasePresenter<UserInfoContract.View> implements UserInfoContract.Presenter {

    private UserInfoModel model;
    /**
     * 1024 * 1024 * 5 = 5,242,880 bytes; a file of exactly that length is already rejected.
     */
    private static final int MAX_AVATAR_SIZE = 1024 * 1024 * 5;

    UserInfoPresenter() {
        model = new UserInfoModel();
    }

    @Override
    public void loadData() {
        Account account = AccountUtils.getLoginAccount(mView.getCtx());
        if (account != null) mView.onShowInfo(account.getPhotoUrl(), account.getDisplayName());

        // Each loadData call adds another subscription, which AutoDispose ends at ON_DESTROY.
        RxBus.get().toObservable(LoginEvent.class)
                .map(loginEvent -> loginEvent)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(mView.getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(event -> {
                    // Only logout events close the screen; the LoginEvent(true) posted after an
                    // upload is ignored here.
                    if (!event.isLogin && mView != null)
                        mView.getCtx().finish();
                });
    }

    @Override
    public void uploadImage(String field, File file) {
        // A missing, non-regular or oversized file gets the same size message.
        if (file == null || !file.exists() || !file.isFile() || file.length() >= MAX_AVATAR_SIZE) {
            mView.onUploadFail("图片大小大于5M，重新选择图片质量。");
            return;
        }
        model.uploadImage(AccountUtils.getSessionId(mView.getCtx()), field, file)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(mView.getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(result -> {
                    Account account = AccountUtils.getLoginAccount(mView.getCtx());
                    // a timestamp query makes image caches reload the new avatar
                    String photoUrl = account.getPhotoUrl();
                    // An earlier query is stripped first, so "a.jpg?111" becomes "a.jpg?" plus the
                    // current milliseconds rather than "a.jpg?111?222".
                    int query = photoUrl.indexOf('?');
                    if (query >= 0) photoUrl = photoUrl.substring(0, query);
                    account.setPhotoUrl(photoUrl + "?" + System.currentTimeMillis());
                    AccountUtils.saveAccount(mView.getCtx(), account);
                    // Tells other LoginEvent subscribers that the account changed so they can
                    // refresh.
                    RxBus.get().post(new LoginEvent(true));
                    // Shows the saved account's new photo URL in the view.
                    mView.onShowInfo(account.getPhotoUrl(), account.getDisplayName());
                    mView.onUploadSuccess();
                }, throwable -> mView.onUploadFail(throwable.getMessage()));
    }
}
