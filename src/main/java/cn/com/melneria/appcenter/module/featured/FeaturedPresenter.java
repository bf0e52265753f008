/*
 * Loads featured pages off the main thread and collects them into one FeaturedBean that the
 * adapter also uses. Each call cancels the previous request, chooses the page, fetches and merges
 * it, and refreshes download status for the new rows. It then delivers the result to the view on
 * the main thread. An empty result, or any exception, reaches the view as onNoData.
 */
package cn.com.melneria.appcenter.module.featured;

import androidx.lifecycle.Lifecycle;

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

public class FeaturedPresenter extends BaseDownloadPresenter<StatusBean,FeaturedContract.View> implements FeaturedContract.Presenter {

    private FeaturedModel featuredModel = new FeaturedModel();
    private FeaturedBean featuredBean;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Last page requested. It is set inside the background task, so it changes only once a load
     * actually runs.
     */
    private int pageIndex;

    @Override
    public void loadFeatured(boolean refresh) {
        // Clearing disposes any request still in flight, so a slow older page cannot arrive after
        // a newer one.
        if (compositeDisposable != null && !compositeDisposable.isDisposed()){
            compositeDisposable.clear();
        }
        Observable.create((ObservableOnSubscribe<FeaturedBean>) emitter -> {
            pageIndex = refresh ? 1 : pageIndex + 1;
            FeaturedBean bean = featuredModel.getFeaturedBean(pageIndex);
            // A request replaced by a newer call stops here, before it changes the shared bean.
            if (emitter.isDisposed()) {
                return;
            }
            // On load-more the new rows are appended to the existing bean and its page number is
            // advanced. For example, 20 rows from page 1 plus 20 rows from page 2 give 40 rows
            // with pageNo 2.
            if (!refresh && featuredBean != null) {
                featuredBean.getData().setPageNo(bean.getData().getPageNo());
                featuredBean.getData().getRsList().addAll(bean.getData().getRsList());
            } else {
                featuredBean = bean;
            }
            if (featuredBean != null && featuredBean.getData() != null  && featuredBean.getData().getRsList().size() > 0) {
                // Status is refreshed only for the rows of the page just fetched. The list field
                // then gets a copy of every row before downloadObserveSubscribe() is called.
                DownLoadManager.getInstance().refreshStatus(bean.getData().getRsList());
                list = new ArrayList<>();
                list.addAll(featuredBean.getData().getRsList());
                if (mView != null) {
                    downloadObserveSubscribe();
                    emitter.onNext(featuredBean);
                }
            } else {
                list = null;
                if (mView != null) {
                    downloadObserveSubscribe();
                    // An empty result is sent as an error so the view shows its exception state.
                    // Exceptions thrown earlier in this block, such as from the network call, take
                    // the same path.
                    emitter.onError(new ModelResolveException());
                }
            }
            // Once onError has been sent, the emitter ignores this onComplete.
            if (mView != null) { emitter.onComplete(); }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(mView.getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(new Observer<FeaturedBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so that the next loadFeatured call can dispose this subscription.
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(FeaturedBean featuredBeanData) {
                        // Reaching the last page, for example pageNo 3 of totalPage 3, tells the
                        // view to mark that there is no more data.
                        if (featuredBeanData.getData().getTotalPage() == featuredBeanData.getData().getPageNo()){
                            mView.onNoMoreFeaturedData(featuredBeanData); //已经加载全部的数据
                        } else {
                            mView.onLoadFeaturedData(featuredBeanData);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.onNoData();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
