/*
 * Drives the personal menu view. It shows the stored account, forwards login, foreground and
 * update events from RxBus to the view, checks for a newer app version, and runs a speed-up that
 * kills other apps' background processes. Blocking work runs on the io scheduler, and each stream
 * is disposed when the view's lifecycle reaches ON_DESTROY. The isBackground flag of checkUpdate
 * separates quiet checks, which only mark a new version and may start a download, from user
 * checks, which show dialogs and toasts.
 */
package cn.com.melneria.appcenter.module.personal;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;

import cn.com.melneria.appcenter.common.Env;
import cn.com.melneria.appcenter.common.Events.InBackgroundEvent;
import cn.com.melneria.appcenter.common.Events.LoginEvent;
import cn.com.melneria.appcenter.common.Events.UpdateEvent;
import cn.com.melneria.appcenter.common.RxBus;
import cn.com.melneria.appcenter.common.base.BasePresenter;
import cn.com.melneria.appcenter.common.utils.Account;
import cn.com.melneria.appcenter.common.utils.AccountUtils;
import cn.com.melneria.appcenter.common.utils.PreferencesUtils;
import cn.com.melneria.appcenter.module.download.AppInfoBean;
import cn.com.melneria.appcenter.module.download.DownLoadManager;
import cn.com.melneria.appcenter.module.download.core.DownloadDispatcher;
import cn.com.melneria.appcenter.module.terminal.master.MasterTermianlModel;
import cn.com.melneria.appcenter.module.update.UpdateManager;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * isSpeeding is true from a speed-up's start until its result is shown, so taps meanwhile start no
 * second one.
 */
public class PersonalMenuPresenter extends BasePresenter<PersonalMenuContract.View> implements PersonalMenuContract.Presenter {
    private boolean isSpeeding = false;

    @Override
    public void loadData() {
        // An account counts as logged in only when it has a non-empty session id; otherwise the
        // view keeps its default header.
        Account account = AccountUtils.getLoginAccount(mView.getCtx());
        if (account != null && !TextUtils.isEmpty(account.getSessionId())) {
            mView.onLogin(account);
        }
        // Every LoginEvent rereads the stored account, which may be null and then shows the
        // logged-out header.
        RxBus.get().toObservable(LoginEvent.class)
                .map(t -> t)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(mView.getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(t -> {
                    if (mView != null) {
                        Account loginAccount = AccountUtils.getLoginAccount(mView.getCtx());
                        mView.onLogin(loginAccount);
                    }
                });

        // This stream has no observeOn and runs on the thread that posted the event; checkUpdate
        // switches threads itself.
        RxBus.get().toObservable(InBackgroundEvent.class)
                .map(t -> t)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(mView.getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(t -> {
                    //从后台切到前台
                    if (mView != null && !InBackgroundEvent.isBackground && InBackgroundEvent.postCount > 1) {
                        // Fires only when the flag says the app is in the foreground and postCount
                        // is above 1, running a quiet version check.
                        checkUpdate(true);
                    }
                });
    }

    @Override
    public void getUpdate() {
        // Subscribed before the current result is read, so a check ending in between is not lost.
        RxBus.get().toObservable(UpdateEvent.class)
                .map(t -> t)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(mView.getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(t -> {
                    if (mView != null) {
                        mView.onUpdateEvent(UpdateManager.getInstance().getUpdateCheckBean());
                    }
                });
        //检查更新结果
        mView.onUpdateEvent(UpdateManager.getInstance().getUpdateCheckBean());
    }

    @Override
    public void checkUpdate(boolean isBackground) {
        // Fetches the app info on the io scheduler, then decides on the main thread what to show.
        Observable.<AppInfoBean>create(emitter -> {
            // app id of this application
            AppInfoBean bean = new MasterTermianlModel().getAppInfo(356137);
            // When the view is gone the emitter neither emits nor completes, so the observer
            // receives nothing.
            if (mView != null) {
                if (bean != null) {
                    emitter.onNext(bean);
                } else {
                    emitter.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(mView.getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(new Observer<AppInfoBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(AppInfoBean bean) {
                        if (mView != null) {
                            // Only a version code above the running one, Env.versionCode, counts
                            // as new.
                            if (bean.getVersionCode() > Env.versionCode) {
                                // Called before bean.status is read below.
                                DownLoadManager.getInstance().refreshStatus(bean);
                                if (!isBackground) {
                                    // A status of NONE gets the update dialog; any other status
                                    // means a download already exists, so the user is sent to the
                                    // download manager.
                                    if (bean.status == DownloadDispatcher.STATUS.NONE)
                                        mView.hasNewVersion(bean);
                                    else mView.onNewVersionDowning();
                                } else {
                                    mView.hasNewVersionAuto(bean);
                                    // A quiet check starts the download by itself only when the
                                    // update preference is on.
                                    if (PreferencesUtils.getSettingUpdate()) {
                                        DownLoadManager.getInstance().doAction(mView.getCtx(), DownloadDispatcher.ACTION.START, bean, false);
                                    }
                                }
                            } else {
                                // A quiet check with no newer version stays silent.
                                if (!isBackground)
                                    mView.noNewVersion();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        // The emitter completes only when getAppInfo returned null, so this is the
                        // failed-check path, reported only for user checks.
                        if (mView != null && !isBackground) {
                            mView.checkVersionError();
                        }
                    }
                });
    }

    @Override
    public void speed() {
        // Taps made while a speed-up runs return here and start nothing.
        if (isSpeeding) return;
        isSpeeding = true;
        Observable.create(emitter -> {
            // Kills the processes, then waits 3 seconds on the io thread, so the spinner turns at
            // least that long before the result arrives.
            CleaningOperation();
            Thread.sleep(3000);
            if (mView != null) {
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(mView.getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        isSpeeding = false;
                    }

                    @Override
                    public void onComplete() {
                        isSpeeding = false;
                        // Pauses the spinner and refreshes the gauge, keeping the old figure
                        // unless the new one is higher.
                        mView.setSpeed(true);
                    }
                });
    }

    /**
     * For each running service, taken up to 100, whose process name lacks the app's package name,
     * kills background processes for the name before its first colon, so "pkg:remote" targets
     * "pkg".
     */
    private void CleaningOperation() {
        ActivityManager am = (ActivityManager) mView.getCtx().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> pids = am.getRunningAppProcesses();
        List<ActivityManager.RunningServiceInfo> runningServices = am.getRunningServices(100);
        if (pids != null) {
            for (int i = 0; i < runningServices.size(); i++) {

                ActivityManager.RunningServiceInfo runningServiceInfo = runningServices.get(i);
                if (!runningServiceInfo.process.contains("cn.com.melneria.appcenter")) {
                    am.killBackgroundProcesses(runningServiceInfo.process.split(":")[0]);
                }

            }
        }
    }
}
