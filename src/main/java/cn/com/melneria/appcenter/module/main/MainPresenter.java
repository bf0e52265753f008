/*
 * Runs the main screen's startup work for MainActivity: the update-count badge, download requests
 * carried in an intent, a one-time recommended download after first install, and the account's
 * phone-bind and session checks. Most of this is RxJava chains that do their work on the io
 * scheduler, deliver on the main thread, and are disposed through AutoDispose when the view's
 * lifecycle reaches ON_DESTROY. The first-install download uses an HttpManager callback instead.
 * Every method dereferences mView, so attachView must be called first, as
 * MainActivity.getPresenter does.
 */
package cn.com.melneria.appcenter.module.main;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.module.http.RequestCallBackHandler;
import cn.com.pc.framwork.utils.app.ToastUtils;
import cn.com.melneria.appcenter.common.Events.UpdateEvent;
import cn.com.melneria.appcenter.common.Interface;
import cn.com.melneria.appcenter.common.RxBus;
import cn.com.melneria.appcenter.common.base.BasePresenter;
import cn.com.melneria.appcenter.common.exception.HasInstalledException;
import cn.com.melneria.appcenter.common.utils.AccountUtils;
import cn.com.melneria.appcenter.common.utils.IntentUtils;
import cn.com.melneria.appcenter.common.utils.PackageUtil;
import cn.com.melneria.appcenter.common.utils.PreferencesUtils;
import cn.com.melneria.appcenter.module.bind.PhoneBindActivity;
import cn.com.melneria.appcenter.module.download.AppInfoBean;
import cn.com.melneria.appcenter.module.download.DownLoadManager;
import cn.com.melneria.appcenter.module.download.core.DownloadDispatcher;
import cn.com.melneria.appcenter.module.download.core.StatusBean;
import cn.com.melneria.appcenter.module.download.manager.DownloadManagerActivity;
import cn.com.melneria.appcenter.module.terminal.master.MasterTermianlModel;
import cn.com.melneria.appcenter.module.update.UpdateManager;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MainPresenter extends BasePresenter<MainContract.View> implements MainContract.Presenter {

    /**
     * This model serves checkMobileBind and checkSession. checkIntent and checkInstallBinding
     * create their own MasterTermianlModel for app lookups.
     */
    private MainModel model = new MainModel();

    /**
     * Static, so it is shared across presenter instances; each checkInstallBinding call reads it
     * again from preferences.
     */
    private static boolean isFirstInstall;

    MainPresenter() {

    }


    @Override
    public void getUpdate() {
        // If an update check has already stored results, the badge shows their count at once. The
        // subscription below refreshes the badge on every later UpdateEvent.
        if (UpdateManager.getInstance().getUpdateCheckBean() != null) {
            mView.showUpdateRedDot(UpdateManager.getInstance().getUpdateCheckBean().getData().size());
        }
        RxBus.get().toObservable(UpdateEvent.class)
                .map((t) -> t)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(
                        AndroidLifecycleScopeProvider.from(mView.getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe((updateEvent) -> {
                    // The count is read again from UpdateManager rather than from the event, so
                    // the badge tracks the stored check result.
                    if (mView != null && UpdateManager.getInstance().getUpdateCheckBean() != null) {
                        mView.showUpdateRedDot(UpdateManager.getInstance().getUpdateCheckBean().getData().size());
                    }

                });
    }

    @Override
    public void checkIntent(Intent intent) {
        // Lookups run inside Observable.create on the io scheduler. The emitter signals only
        // onError, for an already-installed app, or onComplete, to open the download manager; it
        // never calls onNext. An exception thrown in here, such as a NumberFormatException from a
        // non-numeric id, also arrives at onError.
        Observable.create(emitter -> {
            if (mView != null && mView.getCtx().getIntent() != null) {
                MasterTermianlModel model = new MasterTermianlModel();
                // A null intent returns without any signal, so neither a toast nor navigation
                // follows.
                if (intent == null) return;
                Uri uri = intent.getData();
                // A URI query id takes priority. The "ids" extra is read only when the URI carries
                // no id.
                if (uri != null && !TextUtils.isEmpty(uri.getQueryParameter("id"))) { //单个应用下载请求
                    AppInfoBean bean = model.getAppInfo(Integer.valueOf(uri.getQueryParameter("id")));
                    // A bean with no package name, or with a version code of 0 or less, also ends
                    // the emission with no signal.
                    if (bean != null && !TextUtils.isEmpty(bean.getPackageName()) && bean.getVersionCode() > 0) {
                        if (PackageUtil.isInstalled(bean.getPackageName(), bean.getVersionCode())) {
                            emitter.onError(new HasInstalledException());//已安装则提示
                        } else {
                            if (mView != null) {
                                DownLoadManager.getInstance().doAction(mView.getCtx(), DownloadDispatcher.ACTION.START, bean, false);
                            }
                            if (mView != null && !emitter.isDisposed()) {
                                emitter.onComplete();
                            }
                        }
                    }
                } else if (intent.getExtras() != null && intent.getExtras().getString("ids") != null) {
                    String ids = intent.getExtras().getString("ids");
                    // Ids are separated by semicolons. For "5;7" with app 5 installed and app 7
                    // not, the list holds 7, installed is true, and the manager opens. If both
                    // apps are installed, the list is empty and the toast shows instead.
                    String[] array = ids.split(";");

                    List<StatusBean> list = new ArrayList<>();
                    boolean installed = false;

                    for (String id : array) {
                        AppInfoBean infoBean = model.getAppInfo(Integer.valueOf(id));
                        // Entries without a package name or with a version code of 0 or less are
                        // left out without notice. Installed ones are skipped and the batch goes on.
                        if (infoBean != null && !TextUtils.isEmpty(infoBean.getPackageName()) && infoBean.getVersionCode() > 0) {
                            if (PackageUtil.isInstalled(infoBean.getPackageName(), infoBean.getVersionCode())) {
                                installed = true;
                            } else {
                                list.add(infoBean);
                            }
                        }
                    }

                    if (mView != null) {
                        // START_ALL is sent even when the list is empty, and before the
                        // error-or-complete decision below.
                        DownLoadManager.getInstance().doAction(mView.getCtx(), DownloadDispatcher.ACTION.START_ALL, list, false);
                    }
                    // One signal per batch: the "installed" toast only when nothing is left to download.
                    if (installed && list.isEmpty()) {
                        emitter.onError(new HasInstalledException());//已安装则提示
                    } else if (mView != null && !emitter.isDisposed()) {
                        emitter.onComplete();
                    }
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(
                        AndroidLifecycleScopeProvider.from(mView.getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object object) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only the already-installed case gives feedback; any other error is
                        // dropped silently.
                        if (mView != null && e instanceof HasInstalledException) {
                            ToastUtils.show(mView.getCtx(), "应用已安装", Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (mView != null) {
                            // Completion opens DownloadManagerActivity so the user sees the queued
                            // downloads.
                            IntentUtils.startActivity(mView.getCtx(), DownloadManagerActivity.class);
                        }
                    }
                });
    }

    @Override
    public void checkInstallBinding() {
        // The request below is made only while the stored preference reports a first install.
        isFirstInstall = PreferencesUtils.getFirstInstall();
        if (isFirstInstall) {
            // The current time is appended as a time parameter, so each request URL differs. The
            // request is forced to the network and sent as a GET.
            HttpManager.getInstance().asyncRequest(Interface.DOWNLOAD_LIST_ONSTART + "?time=" + System.currentTimeMillis(), new RequestCallBackHandler() {

                @Override
                public void onFailure(int errCode, Exception exception) {

                }

                @Override
                public void onResponse(Object t, HttpManager.PCResponse response) {

                }

                @Override
                public Object doInBackground(HttpManager.PCResponse result) {
                    // The flag is cleared before the response is parsed. So even an empty or
                    // malformed reply marks the first install as handled, and later calls skip the
                    // request.
                    PreferencesUtils.setFirstInstall(false);
                    if (result != null && result.getResponse() != null) {
                        try {
                            // Expects a body shaped like {"data":{"id":"..."}}. A missing key or
                            // non-numeric id throws, and the catch below only prints the stack
                            // trace.
                            JSONObject json = new JSONObject(result.getResponse());
                            String id = json.getJSONObject("data").getString("id");
                            if (!TextUtils.isEmpty(id)) {
                                MasterTermianlModel model = new MasterTermianlModel();
                                AppInfoBean bean = model.getAppInfo(Integer.valueOf(id));

                                if (bean != null && !TextUtils.isEmpty(bean.getPackageName()) && bean.getVersionCode() > 0) {
                                    // An app not installed at that version is queued and the
                                    // download manager opened. An installed one gets a toast
                                    // posted through runOnUiThread, so it shows on the UI thread
                                    // whichever thread runs this callback.
                                    if (!PackageUtil.isInstalled(bean.getPackageName(), bean.getVersionCode())) {
                                        if (mView != null) {
                                            DownLoadManager.getInstance().doAction(mView.getCtx(), DownloadDispatcher.ACTION.START, bean, false);
                                            IntentUtils.startActivity(mView.getCtx(), DownloadManagerActivity.class);
                                        }
                                    } else {
                                        if (mView != null) {
                                            mView.getCtx().runOnUiThread(() -> {
                                                ToastUtils.show(mView.getCtx(), "应用已安装", Toast.LENGTH_LONG);
                                            });
                                        }
                                    }
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    return null;
                }
            }, HttpManager.RequestType.FORCE_NETWORK, HttpManager.RequestMode.GET, null, null, null);
        }
    }

    @Override
    public void checkMobileBind() {
        // Logged-out users are skipped; for a logged-in account its session id is sent to the
        // model.
        if (AccountUtils.isLogin(mView.getCtx())) {
            model.checkMobileBind(AccountUtils.getSessionId(mView.getCtx()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(
                            AndroidLifecycleScopeProvider.from(mView.getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                    .subscribe(status -> {
                        // Status 0 is read as no phone bound and opens PhoneBindActivity. Other
                        // values, and any error, do nothing.
                        if (status == 0) {
                            mView.getCtx().startActivity(new Intent(mView.getCtx(), PhoneBindActivity.class));
                        }
                    }, e -> {

                    });
        }
    }

    @Override
    public void checkSession() {
        if (AccountUtils.isLogin(mView.getCtx())) {
            model.checkSession(AccountUtils.getSessionId(mView.getCtx()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(
                            AndroidLifecycleScopeProvider.from(mView.getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                    .subscribe(lastTime -> {
                        // The returned value is treated as a millisecond time. If it lies at most
                        // 10 days (864,000,000 ms) after now, or anywhere in the past, the user is
                        // logged out. Example: a value 5 days ahead logs out, while one 30 days
                        // ahead keeps the session.
                        if((lastTime - System.currentTimeMillis()) <= 10L * 24 * 60 * 60 * 1000) {
                            AccountUtils.loginOut(mView.getCtx());
                        }
                    }, e -> {

                    });
        }
    }

}
