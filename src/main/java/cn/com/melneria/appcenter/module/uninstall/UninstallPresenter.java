/*
 * Loads the app lists off the main thread and delivers them to the view, then keeps listening for
 * InstallEvent on RxBus and reloads on each one. Both chains read the view's context on an io
 * thread and switch to the main thread before calling onLoadData. AutoDispose disposes both when
 * the view's lifecycle reaches ON_DESTROY. The latest result is kept in uninstallBean, which both
 * chains overwrite.
 */
package cn.com.melneria.appcenter.module.uninstall;

import androidx.lifecycle.Lifecycle;

import cn.com.melneria.appcenter.common.Events.InstallEvent;
import cn.com.melneria.appcenter.common.RxBus;
import cn.com.melneria.appcenter.common.base.BasePresenter;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class UninstallPresenter extends BasePresenter<UninstallContract.View> implements UninstallContract.Presenter {

    private UninstallModel uninstallModel = new UninstallModel();

    /**
     * Holds the subscriptions of both chains.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    private UninstallBean uninstallBean;

    @Override
    public void loadData() {
        if (compositeDisposable != null && compositeDisposable.isDisposed()) compositeDisposable.dispose();
        Observable.<UninstallBean>create(emitter -> {
            uninstallBean = uninstallModel.getUninstall(mView.getCtx());
            // Nothing is emitted unless the model returned a bean and a view is attached.
            // Otherwise the observer's onNext is never called.
            if(uninstallBean != null && mView != null) {
                emitter.onNext(uninstallBean);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(mView.getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(new Observer<UninstallBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(UninstallBean uninstallBean) {
                        mView.onLoadData(uninstallBean);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

        // Every InstallEvent triggers a full reload on the io thread, and the new bean goes to the
        // view on the main thread.
        compositeDisposable.add(RxBus.get().toObservable(InstallEvent.class).subscribeOn(Schedulers.io())
                .map(p -> {
                    if (p != null) {
                        uninstallBean = uninstallModel.getUninstall(mView.getCtx());
                        if (uninstallBean != null && mView != null) return uninstallBean;
                        else return null;
                    } else return null;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(mView.getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(bean -> {
                    if (bean != null && mView != null) mView.onLoadData(bean);
                }));
    }

}
