/*
 * Loads the update screen's data off the main thread and keeps it current through bus events.
 * loadData asks UpdateModel for an UpdateBean. It refreshes the download status of the
 * update-check entries and featured apps, merges them into the inherited list, and then hands the
 * bean to the view on the main thread or reports no data. Each call first clears
 * compositeDisposable, which holds the load and both bus subscriptions, so a reload replaces the
 * old subscriptions rather than stacking them. AutoDispose also ends every stream when the view's
 * lifecycle reaches ON_DESTROY.
 */
package cn.com.melneria.appcenter.module.update;

import androidx.lifecycle.Lifecycle;

import cn.com.melneria.appcenter.common.Events.UpdateEvent;
import cn.com.melneria.appcenter.common.Events.UpdateExceptionEvent;
import cn.com.melneria.appcenter.common.RxBus;
import cn.com.melneria.appcenter.common.base.BaseDownloadPresenter;
import cn.com.melneria.appcenter.common.exception.ModelResolveException;
import cn.com.melneria.appcenter.module.download.DownLoadManager;
import cn.com.melneria.appcenter.module.download.core.StatusBean;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class UpdatePresenter extends BaseDownloadPresenter<StatusBean, UpdateContract.View> implements UpdateContract.Presenter {

    /**
     * Last bean fetched; it is written from the io thread inside the load.
     */
    private UpdateBean updateBean;

    private UpdateModel updateModel = new UpdateModel();

    /**
     * Collects the load and both event subscriptions so the next loadData can cancel them with one
     * clear.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    public void loadData() {
        // A reload drops the previous load and event subscriptions before it subscribes again.
        if (compositeDisposable != null && !compositeDisposable.isDisposed())
            compositeDisposable.clear();
        // Runs on an io thread because of subscribeOn below, so the blocking model call stays off
        // the main thread.
        Observable.create((ObservableOnSubscribe<UpdateBean>) emitter -> {
            updateBean = updateModel.getUpdates();
            if (updateBean != null) {
                // A fresh list per load, so entries from an earlier load never remain;
                // update-check entries come first, then featured apps.
                list = new ArrayList<>();
                if (updateBean.updateCheckBean != null) {
                    DownLoadManager.getInstance().refreshStatus(updateBean.updateCheckBean.getData());
                    list.addAll(updateBean.updateCheckBean.getData());
                }
                if (updateBean.featuredAppList != null) {
                    DownLoadManager.getInstance().refreshStatus(updateBean.featuredAppList);
                    list.addAll(updateBean.featuredAppList);
                }
                // If the view has detached by this point, nothing is emitted, so neither
                // onLoadData nor onNoData runs.
                if (mView != null) {
                    // Runs only after list has been filled for this load.
                    downloadObserveSubscribe();
                    emitter.onNext(updateBean);
                    emitter.onComplete();
                }
            } else {
                if (mView != null) {
                    emitter.onError(new ModelResolveException());
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(mView.getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(new Observer<UpdateBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registered so that a later clear cancels a load still in flight.
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(UpdateBean updateBean) {
                        mView.onLoadData(updateBean);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.onNoData();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        // An UpdateEvent reruns loadData, whose clear disposes this very subscription and then
        // subscribes a new one.
        compositeDisposable.add(RxBus.get().toObservable(UpdateEvent.class)
                .map(event -> event)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(mView.getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(updateEvent -> {
                    if (mView != null) loadData();
                }));
        compositeDisposable.add(RxBus.get().toObservable(UpdateExceptionEvent.class)
                .map(event -> event)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(mView.getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(event -> {
                    if (mView != null) mView.onNoData();
                }));
    }
}
