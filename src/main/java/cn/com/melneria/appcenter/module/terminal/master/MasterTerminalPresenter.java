/*
 * Loads one app's detail page data on an IO thread and hands it to the view on the main thread,
 * bound to the view's lifecycle until ON_DESTROY. The fetched app and its four recommendation
 * lists are flattened into the inherited list so DownLoadManager can refresh each entry's download
 * status before the view sees it, and downloadObserveSubscribe is then called whether or not data
 * arrived. Each new load first disposes the previous one's subscription. Item taps open the detail
 * screen for an id, and download taps are passed to DownLoadManager.
 */
package cn.com.melneria.appcenter.module.terminal.master;

import androidx.lifecycle.Lifecycle;

import cn.com.melneria.appcenter.common.base.BaseDownloadPresenter;
import cn.com.melneria.appcenter.common.exception.ModelResolveException;
import cn.com.melneria.appcenter.common.utils.IntentUtils;
import cn.com.melneria.appcenter.module.download.AppInfoBean;
import cn.com.melneria.appcenter.module.download.DownLoadManager;
import cn.com.melneria.appcenter.module.download.core.StatusBean;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

/**
 *
 * 大师试用页面
 */
public class MasterTerminalPresenter extends BaseDownloadPresenter<StatusBean,MasterTerminalContract.View> implements MasterTerminalContract.Presenter {
    private AppInfoBean appInfoBean;//大师试用产品展示数据
    private MasterTermianlModel masterTermianlModel = new MasterTermianlModel();
    /**
     * Subscription of the latest load, stored in onSubscribe so the next loadData call can cancel
     * it.
     */
    private Disposable disposable;

    @Override
    public void loadData(final int appId) {
        // Cancelling the older load makes its emitter report disposed, so its result is never
        // emitted to the view.
        if (disposable!=null)
            disposable.dispose();
        Observable.create(new ObservableOnSubscribe<AppInfoBean>() {
            @Override
            public void subscribe(ObservableEmitter<AppInfoBean> emitter) throws Exception {
                // Runs on the IO scheduler, so appInfoBean and list are written from a background
                // thread.
                appInfoBean = masterTermianlModel.getAppInfo(appId);
                //加载对应的下载状态
                if(appInfoBean!=null){
                    // Order is the app itself at index 0, then editor, featured, hot-look and
                    // hot-install entries.
                    list = new ArrayList<>();
                    list.add(appInfoBean);
                    list.addAll(appInfoBean.getEditor_recommend());
                    list.addAll(appInfoBean.getFeatured_recommend());
                    list.addAll(appInfoBean.getHot_look());
                    list.addAll(appInfoBean.getHot_install());
                    DownLoadManager.getInstance().refreshStatus(list);
                }else
                    list=null;
                // Called for both the found and not-found cases, before anything is emitted.
                downloadObserveSubscribe();
                // If the load was cancelled or the view is gone, no event at all is emitted, not
                // even onComplete.
                if (!emitter.isDisposed()&&mView!=null) {
                    if (appInfoBean == null) {
                        // A null app becomes an error, which the observer turns into onNoData.
                        emitter.onError(new ModelResolveException());
                    } else
                        emitter.onNext(appInfoBean);
                    emitter.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(mView.getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(new Observer<AppInfoBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(AppInfoBean appInfoBean) {
                        if (mView!=null)
                            mView.onLoadData(appInfoBean);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (mView!=null)
                            mView.onNoData();
                    }

                    @Override
                    public void onComplete() {}
                });
    }

    @Override
    public void onItemClick(int appId) {
        IntentUtils.startMasterActivity(mView.getCtx(),appId);
    }

    @Override
    public void onItemDownloadClick(StatusBean bean) {
        DownLoadManager.getInstance().onItemDownloadClick(mView.getCtx(),bean);
    }

}
