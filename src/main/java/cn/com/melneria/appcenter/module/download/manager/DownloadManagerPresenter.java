/*
 * Loads the download screen's data off the main thread and pushes it to the view, and it also
 * forwards update-check results. loadDownloadData builds the bean on an io thread and gathers
 * tasks, update entries and featured apps into the inherited list. It then starts the inherited
 * download subscription and delivers the bean on the main thread. getUpdate sends the current
 * update result once and sends it again on each UpdateEvent. All subscriptions end when the view's
 * lifecycle reaches ON_DESTROY.
 */
package cn.com.melneria.appcenter.module.download.manager;

import androidx.lifecycle.Lifecycle;

import cn.com.melneria.appcenter.common.Events.UpdateEvent;
import cn.com.melneria.appcenter.common.RxBus;
import cn.com.melneria.appcenter.common.base.BaseDownloadPresenter;
import cn.com.melneria.appcenter.module.download.DownLoadManager;
import cn.com.melneria.appcenter.module.download.core.StatusBean;
import cn.com.melneria.appcenter.module.update.UpdateManager;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class DownloadManagerPresenter extends BaseDownloadPresenter<StatusBean,DownloadManagerContract.View> implements  DownloadManagerContract.Presenter {

    private DownloadManagerModel downloadManagerModel;
    private CompositeDisposable compositeDisposable=new CompositeDisposable();
    /**
     * The last bean built by loadDownloadData; it is written on the io thread.
     */
    private DownloadManagerBean downloadManagerBean;

    public DownloadManagerPresenter() {
        downloadManagerModel = new DownloadManagerModel();
    }

    @Override
    public void loadDownloadData() {
        if(compositeDisposable!=null&&compositeDisposable.isDisposed()){
            compositeDisposable.dispose();
        }
        // The body runs on an io thread, so the model's reads of statuses and preferences stay off
        // the main thread.
        Observable.create((ObservableOnSubscribe<DownloadManagerBean>) emitter -> {
            downloadManagerBean=downloadManagerModel.getDownloadManagerBean();
            // list and downloadObserveSubscribe come from the base presenter; list is rebuilt from
            // tasks, update entries and featured apps before the subscription starts.
            list=new ArrayList<>();
            list.addAll(downloadManagerBean.allTask);
            list.addAll(downloadManagerBean.upgraddAppList);
            // Featured apps are refreshed through DownLoadManager before they join the list and
            // before the bean reaches the view.
            DownLoadManager.getInstance().refreshStatus(downloadManagerBean.featuredAppList);
            list.addAll(downloadManagerBean.featuredAppList);
            downloadObserveSubscribe(true);
            // The emitter never completes, so the stream stays open until it is disposed at
            // ON_DESTROY; with no view attached, nothing is emitted.
            if (mView != null) {
                emitter.onNext(downloadManagerBean);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(mView.getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(new Observer<DownloadManagerBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Each load's subscription is also kept in compositeDisposable.
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(DownloadManagerBean downloadManagerBean) {
                        if (mView != null) {
                            mView.onLoadData(downloadManagerBean);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void getUpdate() {
        // Sends the current update result at once, before any event arrives; this needs mView
        // attached, as does the lifecycle lookup below.
        mView.onUpdateEvent(UpdateManager.getInstance().getUpdateCheckBean());
        RxBus.get().toObservable(UpdateEvent.class)
                .map((Function<UpdateEvent, UpdateEvent>) updateEvent -> updateEvent)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(mView.getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(updateEvent -> {
                    if (mView != null) {
                        // Each UpdateEvent triggers a fresh read from UpdateManager; the event's
                        // own content is not used.
                        mView.onUpdateEvent(UpdateManager.getInstance().getUpdateCheckBean());
                    }
                });
    }
}
