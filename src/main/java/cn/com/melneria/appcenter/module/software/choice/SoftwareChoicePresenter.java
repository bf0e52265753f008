/*
 * Loads and holds the featured list for the fragment, and turns its taps into screen changes and
 * download actions. loadData runs the model on an io thread and keeps the growing bean between
 * calls. It also rebuilds the list of items whose download state is watched, then hands the result
 * to the main thread. There, comparing the page number with the total page count picks the view's
 * last-page or more-pages callback. A new load disposes the previous subscription, and AutoDispose
 * ends it when the view's lifecycle reaches ON_DESTROY. The click handlers read bean and arg from
 * the latest load.
 */
package cn.com.melneria.appcenter.module.software.choice;

import androidx.lifecycle.Lifecycle;

import cn.com.melneria.appcenter.common.base.BaseDownloadPresenter;
import cn.com.melneria.appcenter.common.exception.ModelResolveException;
import cn.com.melneria.appcenter.common.utils.IntentUtils;
import cn.com.melneria.appcenter.module.download.DownLoadManager;
import cn.com.melneria.appcenter.module.download.core.StatusBean;

import com.velrelin.android.basic.Mofang;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class SoftwareChoicePresenter extends BaseDownloadPresenter<StatusBean, SoftwareChoiceContract.View> implements SoftwareChoiceContract.Presenter {

    /**
     * Holds every page loaded so far; load-more grows it in place, and a successful refresh or
     * first load replaces it.
     */
    private SoftwareChoiceBean bean;
    private SoftwareChoiceModel softwareChoiceModel = new SoftwareChoiceModel();
    /**
     * Subscription of the latest load, stored in onSubscribe so the next loadData can dispose it.
     */
    private Disposable disposable;
    private String arg;

    @Override
    public void loadData(boolean refresh, String arg) {
        this.arg = arg;
        if (disposable != null) {
            // Disposing the earlier load means its emitter reports isDisposed, so it sends nothing
            // to the view after a newer load has begun.
            disposable.dispose();
        }
        Observable.create((ObservableEmitter<SoftwareChoiceBean> e) -> {
            SoftwareChoiceBean softwareChoiceBean;
            if (arg.equals("app")) {
                // Refresh always asks for page 1; load-more asks for the next page, for example
                // page 3 when bean is at pageNo 2, so bean must already be set.
                softwareChoiceBean = softwareChoiceModel.getSoftwareChoiceBean(bean, refresh ? 1 : 1 + bean.getPageNo());
            } else {
                softwareChoiceBean = softwareChoiceModel.getGameChoiceBean(bean, refresh ? 1 : 1 + bean.getPageNo());
            }
            // On load-more the model has already appended into bean, so it is kept. It is replaced
            // only by a successful refresh or first load: after a failed refresh the list still
            // shows the old bean, and its banner and label taps read it.
            if (softwareChoiceBean != null && (refresh || bean == null)) {
                bean = softwareChoiceBean;
            }
            // Once the subscription is disposed, neither a result nor an error is sent and the
            // watched list is left alone.
            if (!e.isDisposed()) {
                if (softwareChoiceBean == null) {
                    e.onError(new ModelResolveException());
                    // Rows still shown keep their live download state.
                    if (bean == null) {
                        list = null;
                        downloadObserveSubscribe();
                    }
                } else {
                    // The watched list holds the editor picks first, then the recommend rows. It
                    // goes to the download manager's refreshStatus before downloadObserveSubscribe
                    // runs.
                    list = new ArrayList<>();
                    list.addAll(bean.getData().getEditor_recommend());
                    list.addAll(bean.getData().getRecommend());
                    DownLoadManager.getInstance().refreshStatus(list);
                    downloadObserveSubscribe();
                    e.onNext(bean);
                }
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(mView.getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(new Observer<SoftwareChoiceBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(SoftwareChoiceBean bean) {
                        // The last page is reached when pageNo equals totalPage. For example, with
                        // totalPage 3, loading page 3 calls onNoMoreData and any earlier page
                        // calls onLoadMoreData.
                        if(SoftwareChoicePresenter.this.bean.getTotalPage() == SoftwareChoicePresenter.this.bean.getPageNo()){
                            mView.onNoMoreData(SoftwareChoicePresenter.this.bean);
                        }else{
                            mView.onLoadMoreData(SoftwareChoicePresenter.this.bean);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Every error, including the model's null result turned into
                        // ModelResolveException, ends in the view's onNoData.
                        mView.onNoData();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }


    @Override
    public void onFocusItemClick(int position) {//广告条 应用详情
        // The focus item's id is a string parsed as an int, which throws NumberFormatException if
        // it is not numeric. An analytics event named after arg follows.
        IntentUtils.startMasterActivity(mView.getCtx(), Integer.valueOf(bean.getData().getFocus().get(position).getId()));
        if (arg.equals("app")) {
            Mofang.onEvent(mView.getCtx(), "apply_app", "精选APP点击量");
        } else {
            Mofang.onEvent(mView.getCtx(), "game_app", "精选APP点击量");
        }
    }

    @Override
    public void onListItemClick(StatusBean bean) {
        // Opens the detail screen straight from the tapped item's id, without reading the stored
        // bean.
        IntentUtils.startMasterActivity(mView.getCtx(), bean.getId());
    }

    @Override
    public void onItemDownloadClick(StatusBean bean) {
        DownLoadManager.getInstance().onItemDownloadClick(mView.getCtx(), bean);
        if (arg.equals("app")) {
            Mofang.onEvent(mView.getCtx(), "apply_app", "精选APP点击量");
        } else {
            Mofang.onEvent(mView.getCtx(), "game_app", "精选APP点击量");
        }
    }

    @Override
    public void onItemSpecialTopicClick(int position) {
        // The special topic screen gets the section argument and the tapped position.
        IntentUtils.startSpecialTopicActivity(mView.getCtx(), arg, position);
    }

    @Override
    public void onItemLabelClick(int position) {
        // Opens the label's channel screen, passing the label id as a string along with its name,
        // both read from the stored bean at the tapped position.
        IntentUtils.startChannelLabelActivity(mView.getCtx(), String.valueOf(bean.getData().getLabel_recommend().get(position).getLabelId()), bean.getData().getLabel_recommend().get(position).getLabelName());
    }


}
