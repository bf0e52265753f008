/*
 * Loads channel pages off the main thread and reports them to the view. Each call clears the
 * previous request, chooses the page, fetches it on an io thread through ChannelModel, and then
 * either replaces the cached channelBean or appends to it. A non-empty result is copied into the
 * inherited list and emitted. An empty or missing result sets list to null and ends in an error,
 * which the view shows as no data. Delivery happens on the main thread and is bound to the view's
 * lifecycle until ON_DESTROY.
 */
package cn.com.melneria.appcenter.module.channel;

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

public class ChannelPresenter extends BaseDownloadPresenter<StatusBean,ChannelContract.View> implements ChannelContract.Presenter {
    private ChannelModel channelModel = new ChannelModel() ;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * The last page requested. A refresh resets it to 1, and each load-more increments it before
     * the fetch returns.
     */
    private int pageIndex ;
    /**
     * The result accumulated across pages. The adapter receives this same object after each load.
     */
    private ChannelBean channelBean ;

    @Override
    public void loadFeatured(String channeId,boolean refresh) {
        // An empty id loads nothing and the view gets no callback.
        if(TextUtils.isEmpty(channeId)){
            return ;
        }
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            // Clearing disposes any request still running; its emitter then returns at the
            // isDisposed check instead of delivering.
            compositeDisposable.clear();
        }

        Observable.create((ObservableOnSubscribe<ChannelBean>) emitter -> {
            pageIndex = refresh? 1 :pageIndex+1 ;
            ChannelBean data = channelModel.getChannel(channeId,pageIndex);
            if (emitter.isDisposed()) {
                return;
            }
            // A refresh, the first load or a null page replaces the cache; otherwise the new
            // page's items are appended and its pageNo is recorded. For example, after pages 1 and
            // 2 of 20 items each, the cache holds 40 items with pageNo 2.
            if (refresh || channelBean ==null || data ==null) {
                channelBean = data;
            } else {
                channelBean.setPageNo(data.getPageNo());
                channelBean.getData().addAll(data.getData());
            }
            if(channelBean != null && channelBean.getData()!=null && channelBean.getData().size()>0){
                //获取当前的下载相关状态
                DownLoadManager.getInstance().refreshStatus(data.getData());
                // Rebuilt on each successful load as a new list holding every loaded entity.
                list = new ArrayList();
                list.addAll(channelBean.getData());
                if (mView != null) {
                    downloadObserveSubscribe();
                    emitter.onNext(channelBean);
                }
            }else{
                list = null;
                if (mView != null) {
                    downloadObserveSubscribe();
                    // An empty or missing cache becomes an error, so the view ends in onNoData.
                    emitter.onError(new ModelResolveException());
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(
                        mView.getLifecycle(), Lifecycle.Event.ON_DESTROY))).
                subscribe(new Observer<ChannelBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registering the subscription lets the next loadFeatured call clear it.
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(ChannelBean channelBean) {
                        if (mView != null) {
                            // The last page is reached when pageNo equals pageCount. For example,
                            // pageNo 3 of 3 goes to onNoMoreChanneldData, while pageNo 2 of 3 goes
                            // to onLoadChannelData.
                            if (channelBean.getPageCount()==channelBean.getPageNo()) {
                                mView.onNoMoreChanneldData(channelBean);
                            } else {
                                mView.onLoadChannelData(channelBean);
                            }
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (mView != null) {
                            // Any exception thrown inside the fetch block, as well as the
                            // empty-result error, ends here as onNoData.
                            mView.onNoData();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
