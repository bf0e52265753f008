/*
 * Loads channel or label app pages on an IO thread and delivers them on the main thread to the
 * view. Pages after the first are merged into one accumulated ChannelLabelBean, and each load
 * works out the page number from the last one. The rows are copied into the download presenter's
 * list, and each result goes to onLoadChannelData, onNoMoreChanneldData or onNoData. A new load
 * clears the disposables of earlier ones, and AutoDispose ends the subscription when the view is
 * destroyed.
 */
package cn.com.melneria.appcenter.module.channel.label;

import android.text.TextUtils;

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

/**
 * @Des 软件精选
 */
public class ChannelLabelPresenter extends BaseDownloadPresenter<StatusBean, ChannelLabelContract.View> implements ChannelLabelContract.Presenter {

    /**
     * Fetches a single page; the presenter merges the pages.
     */
    private ChannelLabelModel channelModel;
    private CompositeDisposable compositeDisposable;
    /**
     * All rows loaded so far. It is replaced on refresh and grows on load-more.
     */
    private ChannelLabelBean channelBean;
    /**
     * Number of the last page requested; it is read and written on the IO thread inside the
     * emitter.
     */
    private int pageIndex;

    public ChannelLabelPresenter() {
        channelModel = new ChannelLabelModel();
        compositeDisposable = new CompositeDisposable();
    }

    @Override
    public void loadFeatured(String channelId, String labelId, boolean isRefresh) {
        if (TextUtils.isEmpty(labelId) && TextUtils.isEmpty(channelId)) {
            return;
        }
        // Clearing disposes any load still in flight, so only the newest request reaches the view.
        if (compositeDisposable != null) {
            if (!compositeDisposable.isDisposed()) {
                compositeDisposable.clear();
            }
        }
        Observable.create((ObservableOnSubscribe<ChannelLabelBean>) emitter -> {
            // 获取网络数据
            pageIndex = isRefresh ? 1 : pageIndex + 1;
            ChannelLabelBean channel = channelModel.getChannel(channelId, labelId, pageIndex);
            if (emitter.isDisposed()) {
                return;
            }
            // Re-emitting the accumulated list with totalPage equal to pageNo makes onNext route
            // it to onNoMoreChanneldData.
            if (channel != null && channel.getCode() == 400 && !emitter.isDisposed() && channelBean != null
                    && mView != null) {
                // 返回400时把总页数设为当前页,标记没有更多数据
                channelBean.getData().setTotalPage(channelBean.getData().getPageNo());
                emitter.onNext(channelBean);
                return;
            }

            // 判断是上拉还是下拉
            if (isRefresh || channelBean == null || channel == null) {
                channelBean = channel;
            } else {
                channelBean.getData().setPageNo(channel.getData().getPageNo());
                channelBean.getData().getRsList().addAll(channel.getData().getRsList());
            }

            if (channelBean != null
                    && channelBean.getData() != null
                    && channelBean.getData().getRsList().size() > 0) {
                // Only the rows of the page just fetched get their download status refreshed;
                // earlier pages already had theirs set.
                DownLoadManager.getInstance().refreshStatus(channel.getData().getRsList());
                list = new ArrayList<>();
                list.addAll(channelBean.getData().getRsList());
                if (mView != null) {
                    downloadObserveSubscribe();
                    emitter.onNext(channelBean);
                }
            } else {
                list = null;
                if (mView != null) {
                    downloadObserveSubscribe();
                    // 返回错误
                    emitter.onError(new ModelResolveException());
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(mView.getLifecycle(),
                        Lifecycle.Event.ON_DESTROY)))
                .subscribe(new Observer<ChannelLabelBean>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        //保存disposable
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(ChannelLabelBean bean) {
                        if (mView != null) {
                            // Paging stops at the last page or at page 5. For example, with
                            // totalPage 8, page 5 reports no more data, which caps the list at 100
                            // rows.
                            if (bean.getData().getTotalPage() == bean.getData().getPageNo() || bean.getData().getPageNo() == 5)
                                // 设置当前加载更多数据已经到底了
                                mView.onNoMoreChanneldData(bean);
                            else
                                mView.onLoadChannelData(bean);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Exceptions thrown by the model inside the emitter also end up here
                        // through Observable.create, so a failed request shows the exception view.
                        if (mView != null) mView.onNoData();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
