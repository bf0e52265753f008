/*
 * Loads topic pages on an IO thread and delivers them on the main thread, bound to the view's
 * lifecycle until ON_DESTROY. A refresh replaces the cached topic, while load-more appends the new
 * page's apps to the cached one and advances its page number. A 400 answer ends paging by marking
 * the cached topic's current page as its last. After each load with apps, download statuses are
 * refreshed, the inherited list is rebuilt from the apps and downloadObserveSubscribe is called
 * before the view gets the data.
 */
package cn.com.melneria.appcenter.module.topic;

import androidx.lifecycle.Lifecycle;

import cn.com.melneria.appcenter.common.base.BaseDownloadPresenter;
import cn.com.melneria.appcenter.common.exception.ModelResolveException;
import cn.com.melneria.appcenter.module.download.DownLoadManager;
import cn.com.melneria.appcenter.module.download.core.StatusBean;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

/**
 *
 * 专题
 */
public class SpecialTopicPresenter extends BaseDownloadPresenter<StatusBean, SpecialTopicContract.View> implements SpecialTopicContract.Presenter {
    private SpecialTopicModel specialTopicModel = new SpecialTopicModel();
    /**
     * Topic accumulated across pages; its pageNo is the last page loaded.
     */
    private SpecialTopicBean specialTopicBean;
    private int pageIndex;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    public void loadSpecialTopic(final int index, final String type, final boolean isRefresh) {
        // clear, unlike dispose, cancels the earlier load but keeps the container usable for this
        // one.
        if (compositeDisposable!=null&&!compositeDisposable.isDisposed())
            compositeDisposable.clear();
        Observable.create(new ObservableOnSubscribe<SpecialTopicBean>() {
            @Override
            public void subscribe(ObservableEmitter<SpecialTopicBean> emitter) throws Exception {
                //如果是刷新的话页码重置为1,否则为之前的+1
                SpecialTopicBean bean = specialTopicModel.getSpecialTopicBean(index, type, isRefresh ? 1 : specialTopicBean.getData().getPageNo() + 1);
                // Example: cached page 3, page 4 answers 400, so totalPage becomes 3, equal to
                // pageNo, and onNext routes to onNoMoreData; this emits and returns without
                // onComplete. With no cached topic the code falls through.
                if (bean!=null&&bean.getCode()==400){//没有更多数据
                    if (!emitter.isDisposed() && specialTopicBean!=null&&mView!=null){
                        specialTopicBean.getData().setTotalPage(specialTopicBean.getData().getPageNo());
                        if (mView!=null)
                            emitter.onNext(specialTopicBean);
                        return;
                    }
                }
                // A refresh replaces the cache even with a null result.
                if (isRefresh||specialTopicBean==null)//需要刷新，或者specialTopicBean为null
                    specialTopicBean = bean;
                else if (bean!=null&&bean.getData()!=null&&bean.getData().getRecommend()!=null){//加载更多
                    specialTopicBean.getData().getRecommend().addAll(bean.getData().getRecommend());
                    // Keeps pageNo on the page just appended so the next load-more asks for the
                    // one after it.
                    specialTopicBean.getData().setPageNo(bean.getData().getPageNo());
                }
                // A topic without apps, or no topic, becomes an error, which the observer turns
                // into onNoData.
                if (specialTopicBean!=null&&specialTopicBean.getData()!=null&&
                specialTopicBean.getData().getRecommend().size()>0){
                    DownLoadManager.getInstance().refreshStatus(specialTopicBean.getData().getRecommend());
                    list = new ArrayList<>();
                    list.addAll(specialTopicBean.getData().getRecommend());
                    if (mView!=null){
                        downloadObserveSubscribe();
                        emitter.onNext(specialTopicBean);
                    }
                }else{
                    list = null;
                    if (mView!=null){
                        downloadObserveSubscribe();
                        emitter.onError(new ModelResolveException());
                    }
                }
                if (mView!=null)
                    emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(mView.getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(new Observer<SpecialTopicBean>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        compositeDisposable.add(disposable);
                    }

                    @Override
                    public void onNext(SpecialTopicBean specialTopicBean) {
                        // The last page is reached when totalPage equals pageNo, e.g. both 2; that
                        // ends load-more in the view.
                        if (specialTopicBean.getData().getTotalPage()==specialTopicBean.getData().getPageNo())
                            mView.onNoMoreData(specialTopicBean);
                        else
                            mView.onLoadSpecialTopicBean(specialTopicBean);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        mView.onNoData();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

}
