/*
 * Loads ranking pages on an IO thread and delivers them to the view on the main thread. The last
 * merged result is kept in softwareRankSubBean, which sets the next page number and provides the
 * earlier rows when loading more. Each loadData disposes the previous subscription first. After a
 * successful fetch, the rows are copied into the inherited list, their download status is
 * refreshed and download observation is subscribed before the page is emitted. onNext then reports
 * either more data or the end of the list.
 */
package cn.com.melneria.appcenter.module.software.rank;

import androidx.lifecycle.Lifecycle;

import cn.com.melneria.appcenter.common.base.BaseDownloadPresenter;
import cn.com.melneria.appcenter.common.exception.ModelResolveException;
import cn.com.melneria.appcenter.module.download.DownLoadManager;
import cn.com.melneria.appcenter.module.download.core.StatusBean;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class SoftwareRankSubPresenter extends BaseDownloadPresenter<StatusBean, SoftwareRankSubContract.View> implements SoftwareRankSubContract.Presenter {

    private SoftwareRankSubModel softwareRankSubModel;
    private SoftwareRankSubBean softwareRankSubBean;
    /**
     * Subscription of the latest request, set in onSubscribe and disposed by the next loadData.
     */
    private Disposable disposable;

    public SoftwareRankSubPresenter() {
        softwareRankSubModel = new SoftwareRankSubModel();
    }

    @Override
    public void loadData(String type,String arg, boolean reget) {
        // Cancels an earlier request so that an older result cannot overwrite a newer one.
        if (disposable != null) {
            disposable.dispose();
        }

        Observable.create((ObservableEmitter<SoftwareRankSubBean> emitter) -> {
            // Loading more needs a page already held: with page 2 held, reget false fetches page
            // 3.
            int pageNo = reget ? 1 : softwareRankSubBean.getData().getPageNo() + 1;
            SoftwareRankSubBean bean = softwareRankSubModel.getRank(type, arg, pageNo);

            // code 400: no further page, keep the current data and mark it as the last page
            if (bean != null && bean.getCode() == 400 && !emitter.isDisposed() && softwareRankSubBean != null && mView != null) {
                // Making totalPage equal pageNo sends the held data down the no-more-data path in
                // onNext; for example, a held page 3 gets totalPage 3.
                softwareRankSubBean.getData().setTotalPage(softwareRankSubBean.getData().getPageNo());
                if (!emitter.isDisposed()) {
                    emitter.onNext(softwareRankSubBean);
                }
                return;
            }

            // Loading more puts the rows so far in front of the new page, which then replaces the
            // held data (the list on screen is left alone off the UI thread). For example, page 2
            // holds its 20 rows after the first 20.
            if (emitter.isDisposed()) {
                return;
            }
            if (!reget && softwareRankSubBean != null) {
                bean.getData().getRsList().addAll(0, softwareRankSubBean.getData().getRsList());
            }
            softwareRankSubBean = bean;

            if (!emitter.isDisposed()) {
                // A null result becomes an error, which the observer turns into onNoData, and the
                // status list is cleared.
                if (softwareRankSubBean == null) {
                    emitter.onError(new ModelResolveException());
                    list = null;
                    downloadObserveSubscribe();
                } else {
                    // Copies the rows into the inherited list and refreshes their download status
                    // before the page is emitted.
                    list = new ArrayList<>();
                    list.addAll(softwareRankSubBean.getData().getRsList());
                    DownLoadManager.getInstance().refreshStatus(list);
                    downloadObserveSubscribe();
                    emitter.onNext(softwareRankSubBean);
                }

                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(
                mView.getLifecycle(), Lifecycle.Event.ON_DESTROY))).subscribe(new Observer<SoftwareRankSubBean>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onNext(SoftwareRankSubBean bean) {
                // The list also stops at page 5: with 20 rows per page that is 100 rows, even when
                // totalPage is 8.
                if (bean.getData().getTotalPage() == bean.getData().getPageNo() || bean.getData().getPageNo() == 5) {
                    mView.onNoMoreData(bean);
                } else {
                    mView.onLoadData(bean);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Any failure, including ModelResolveException, is reported as onNoData.
                mView.onNoData();
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
