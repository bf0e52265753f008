/*
 * Loads the featured screen on an io thread and hands the result to the view on the main thread. A
 * refresh replaces the kept RecommendHomeBean. A load-more request asks for the page after the one
 * stored in that bean and appends its items, so it relies on an earlier refresh having filled the
 * bean. Each completed load rebuilds the inherited flat item list, saves the featured section to
 * preferences and posts a FeaturedEvent. getUpdate shows the current update check at once and
 * shows it again on every UpdateEvent.
 */
package cn.com.melneria.appcenter.module.recommend;

import androidx.lifecycle.Lifecycle;

import cn.com.melneria.appcenter.common.Events.FeaturedEvent;
import cn.com.melneria.appcenter.common.Events.UpdateEvent;
import cn.com.melneria.appcenter.common.RxBus;
import cn.com.melneria.appcenter.common.base.BaseDownloadPresenter;
import cn.com.melneria.appcenter.common.exception.ModelResolveException;
import cn.com.melneria.appcenter.common.utils.PreferencesUtils;
import cn.com.melneria.appcenter.module.download.DownLoadManager;
import cn.com.melneria.appcenter.module.download.core.StatusBean;
import cn.com.melneria.appcenter.module.update.UpdateManager;

import com.google.gson.Gson;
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
 * 功能：精选Presenter
 */

public class RecommendPresenter extends BaseDownloadPresenter<StatusBean, RecommendContract.View>
        implements RecommendContract.Presenter {
    /**
     * Holds the subscription of the latest loadData run, so the next call can cancel it.
     */
    private Disposable disposable;
    private RecommendModel recommendModel = new RecommendModel();
    /**
     * The accumulated home data, kept between calls: a refresh replaces it, and a load-more grows
     * its recommend list and copies the page fields into it.
     */
    private RecommendHomeBean recommendHomeBean;
    /**
     * The last sub page fetched. A successful refresh clears it.
     */
    private RecommendSubBean recommendSubBean;

    @Override
    public void loadData(boolean isRefresh) {
        // Disposing the previous run makes its emitter report isDisposed, so an older load skips
        // emitting and cannot overwrite a newer one.
        if (disposable != null) {
            disposable.dispose();
        }
        Observable.create(new ObservableOnSubscribe<RecommendHomeBean>() {
            @Override
            public void subscribe(final ObservableEmitter<RecommendHomeBean> emitter) {
                if (isRefresh) {
                    recommendHomeBean = recommendModel.getSoftwareChoiceBean(1);
                    if (recommendHomeBean != null) {
                        recommendHomeBean.setPageNo(1);
                        // DownLoadManager.refreshStatus is given each of the three section lists
                        // before they are emitted.
                        DownLoadManager.getInstance().refreshStatus(recommendHomeBean.getEditor_recommend());
                        DownLoadManager.getInstance().refreshStatus(recommendHomeBean.getFeatured_recommend());
                        DownLoadManager.getInstance().refreshStatus(recommendHomeBean.getRecommend());
                        recommendSubBean = null;
                    }
                } else {
                    // The next page is the stored page number plus one, so a bean at page 1
                    // requests page 2.
                    recommendSubBean = recommendModel.getLeftoverPage(recommendHomeBean.getPageNo() + 1);
                    // The merge happens only when every level of the response is present.
                    // Otherwise the bean keeps its old contents and is emitted again unchanged.
                    if (recommendSubBean != null
                            && recommendSubBean.getData() != null
                            && recommendSubBean.getData().getRsList() != null
                            && recommendHomeBean != null) {
                        DownLoadManager.getInstance().refreshStatus(recommendSubBean.getData().getRsList());
                        recommendHomeBean.getRecommend().addAll(recommendSubBean.getData().getRsList());
                        // Paging fields come from the server response, not from the requested
                        // number.
                        recommendHomeBean.setPageNo(recommendSubBean.getData().getPageNo());
                        recommendHomeBean.setPageSize(recommendSubBean.getData().getPageSize());
                        recommendHomeBean.setTotalPage(recommendSubBean.getData().getTotalPage());
                    }
                }
                // Nothing is emitted once the run has been disposed by a newer loadData or by the
                // lifecycle.
                if (!emitter.isDisposed()) {
                    if (recommendHomeBean == null) {
                        emitter.onError(new ModelResolveException());
                        // A failed load leaves the inherited list null. downloadObserveSubscribe
                        // is still called.
                        list = null;
                        downloadObserveSubscribe();
                    } else {
                        // The flat list holds the sections in a fixed order: editor, then
                        // featured, then recommend.
                        list = new ArrayList<>();
                        list.addAll(recommendHomeBean.getEditor_recommend());
                        list.addAll(recommendHomeBean.getFeatured_recommend());
                        list.addAll(recommendHomeBean.getRecommend());
                        // The featured section is saved as JSON before FeaturedEvent is posted, so
                        // listeners that react to the event can read the new value.
                        PreferencesUtils.setFeaturedJson(new Gson().toJson(recommendHomeBean.getFeatured_recommend()));
                        RxBus.get().post(new FeaturedEvent());
                        // onNext and onComplete are sent only while a view is attached.
                        if (mView != null) {
                            downloadObserveSubscribe();
                            emitter.onNext(recommendHomeBean);
                        }
                    }
                    if (mView != null) {
                        emitter.onComplete();
                    }
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(mView.getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(new Observer<RecommendHomeBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        RecommendPresenter.this.disposable = d;
                    }

                    @Override
                    public void onNext(RecommendHomeBean recommendHomeBean) {
                        // When the page equals the total, for example page 3 of 3, the view is
                        // told there is no more. Any other pair is reported as more data.
                        if (recommendHomeBean.getTotalPage() == recommendHomeBean.getPageNo()) {
                            mView.onNoMoreData(recommendHomeBean);
                        } else {
                            mView.onLoadMoreData(recommendHomeBean);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Every error leads to onNoData, including the ModelResolveException
                        // raised when no home data exists.
                        mView.onNoData();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void getUpdate() {
        // The current check result is shown before subscribing. Each later event then re-reads
        // UpdateManager and ignores the event's own contents.
        mView.onUpdateEvent(UpdateManager.getInstance().getUpdateCheckBean());
        RxBus.get().toObservable(UpdateEvent.class)
                .map(updateEvent -> updateEvent)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(mView.getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(updateEvent -> {
                    if (mView != null) {
                        mView.onUpdateEvent(UpdateManager.getInstance().getUpdateCheckBean());
                    }
                });
    }
}
