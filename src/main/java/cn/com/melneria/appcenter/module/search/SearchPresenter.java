/*
 * Runs paged product searches, hot-word loads and keyword-suggestion loads on an io thread and
 * delivers the results to the search view on the main thread. Each stream is tied to the view's
 * lifecycle, so it is disposed at ON_DESTROY. startSearchProduct keeps the merged result in bean
 * and the last loaded page in pageIndex, so a call with isNew false asks for the next page and
 * adds it to what was already gathered. It also points the inherited list field at the result
 * items and restarts the inherited download-status observation. A new search call disposes the
 * previous search subscription before subscribing. List taps and download taps are passed on, with
 * the view's context, to IntentUtils and DownLoadManager.
 */
package cn.com.melneria.appcenter.module.search;

import androidx.lifecycle.Lifecycle;

import cn.com.melneria.appcenter.common.base.BaseDownloadPresenter;
import cn.com.melneria.appcenter.common.exception.ModelResolveException;
import cn.com.melneria.appcenter.common.utils.IntentUtils;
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

public class SearchPresenter extends BaseDownloadPresenter<SearchResultBean.DataEntity, SearchContract.View> implements SearchContract.Presenter{
    /**
     * Source of search, hot-word and keyword data; its calls are made only inside io tasks, never
     * on the main thread.
     */
    private SearchModel searchModel = new SearchModel();
    /**
     * Results gathered across pages for the current keyword; read and replaced only inside the io
     * task of startSearchProduct.
     */
    private SearchResultBean bean;
    private Disposable disposable;
    /**
     * Number of the last page that returned data, starting at 0, so a follow-up load before any
     * search asks for page 1; after page 3 has loaded, the next follow-up asks for page 4.
     */
    private int pageIndex;

    @Override
    public void startSearchProduct(String keyword, boolean isNew,int channelId) {
        // Null or blank keywords do nothing: no request is made and no view callback fires. For
        // example, "  " trims to empty and is ignored.
        if(keyword!=null&&!keyword.trim().equals("")){
            // An earlier request that finishes late sees its emitter disposed at the check after
            // the model call and returns, so it does not overwrite bean or pageIndex.
            if(disposable!=null){
                disposable.dispose();
            }
            Observable.create((ObservableEmitter<SearchResultBean> emitter) -> {
                // The page number changes inside the io task, so it only advances when the request
                // actually runs and returns a page.
                int page = isNew ? 1 : (pageIndex + 1);
                SearchResultBean searchBean = searchModel.getSearchBean(channelId,keyword, page);
                if (emitter.isDisposed()) {
                    return;
                }
                // A new search replaces the collected results. A follow-up load puts the results so
                // far in front of the new page's items, and the new page replaces them (the list on
                // screen is left alone off the UI thread). A failed follow-up load keeps them.
                if (!isNew && bean != null) {
                    // Example: with 20 items gathered from pages 1 and 2, a page 3 of 10 items
                    // becomes 30 items, with the old 20 first; an empty or failed page 3 keeps the
                    // 20 as they are.
                    if (searchBean == null || searchBean.getData() == null) {
                        searchBean = bean;
                    } else {
                        searchBean.getData().addAll(0, bean.getData());
                    }
                }
                // searchBean is the same object as bean only when a follow-up load failed and the
                // old result was kept, so pageIndex stays put and the next follow-up retries the
                // same page.
                if (isNew || searchBean != bean) {
                    pageIndex = page;
                }
                bean = searchBean;
                if (bean != null && bean.getData() != null && bean.getData().size() > 0) {
                    // Status fields on the entities are refreshed here, before the result is
                    // emitted, so the view receives items whose status is current.
                    DownLoadManager.getInstance().refreshStatus(bean.getData());
                    list = bean.getData();
                    if (mView != null) {
                        // Observation restarts with list pointing at the new items; when the view
                        // is gone, nothing is emitted at all.
                        downloadObserveSubscribe();
                        emitter.onNext(bean);
                    }
                }else {
                    // No items means list is cleared and the view is told through onError, which
                    // leads to onNoSearchResult.
                    list = null;
                    if (mView != null&&!emitter.isDisposed()) {
                        emitter.onError(new ModelResolveException());
                        downloadObserveSubscribe();
                    }
                }
            }).subscribeOn(Schedulers.io())//子线程运行
                    .observeOn(AndroidSchedulers.mainThread())//主线程操作
                    .as(AutoDispose.autoDisposable(
                            AndroidLifecycleScopeProvider.from(mView.getLifecycle(), Lifecycle.Event.ON_DESTROY)))//感知生命周期防止内存泄露
                    .subscribe(new Observer<SearchResultBean>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Stored so the next search call can dispose this one.
                            disposable = d;
                        }

                        @Override
                        public void onNext(SearchResultBean bean) {
                            if (mView != null) {
                                // This reads the parameter, the result this request emitted. When
                                // the current page equals the page count, the view is told there
                                // is no more data, and it still receives the full result.
                                if(bean.getPageCount() == bean.getPageNo()){
                                    mView.onNoMoreData(bean);
                                }else{
                                    mView.onSearchResult(bean);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (mView != null) {
                                // Empty results and exceptions thrown by the model inside the
                                // create block both arrive here, because Observable.create routes
                                // thrown errors to onError.
                                mView.onNoSearchResult();
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });//订阅
        }
    }

    @Override
    public void onListItemClick(SearchResultBean.DataEntity entity) {
        // Opens the detail screen for the tapped item by its id.
        IntentUtils.startMasterActivity(mView.getCtx(),entity.getId());
    }

    @Override
    public void onItemDownloadClick(StatusBean bean) {
        // The tapped item's status is passed to the download manager together with the view's
        // context.
        DownLoadManager.getInstance().onItemDownloadClick(mView.getCtx(),bean);
    }

    @Override
    public void loadHotWord(){
        Observable.create((ObservableEmitter<SearchHotWordBean> emitter)->{
            SearchHotWordBean hotWordBean = searchModel.getHotWordBean();
            // When the view is gone, this task emits nothing, not even completion.
            if(mView!=null){
                if(hotWordBean!=null){
                    emitter.onNext(hotWordBean);
                }else{
                    emitter.onError(new ModelResolveException());
                }
                // If onError was already sent, this completion call is ignored by the emitter.
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())//子线程运行
                .observeOn(AndroidSchedulers.mainThread())//主线程操作
                .as(AutoDispose.autoDisposable(
                        AndroidLifecycleScopeProvider.from(mView.getLifecycle(), Lifecycle.Event.ON_DESTROY)))//感知生命周期防止内存泄露
                .subscribe(new Observer<SearchHotWordBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(SearchHotWordBean bean) {
                        mView.onLoadHotWord(bean);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.onNoHotWord();
                    }

                    @Override
                    public void onComplete() {

                    }
                });//订阅
    }

    @Override
    public void loadKeyWord(boolean isFromUser,String searchWord) {
        Observable.create((ObservableEmitter<SearchKeyWordBean> emitter)->{
            // Unlike loadHotWord, this task emits whether or not the view is still attached.
            SearchKeyWordBean keyWordBean = searchModel.getKeyWordBean(searchWord);
            if(keyWordBean!=null){
                emitter.onNext(keyWordBean);
            }else{
                emitter.onError(new ModelResolveException());
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())//子线程运行
                .observeOn(AndroidSchedulers.mainThread())//主线程操作
                .as(AutoDispose.autoDisposable(
                        AndroidLifecycleScopeProvider.from(mView.getLifecycle(), Lifecycle.Event.ON_DESTROY)))//感知生命周期防止内存泄露
                .subscribe(new Observer<SearchKeyWordBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(SearchKeyWordBean bean) {
                        // isFromUser is passed through unchanged from the caller.
                        mView.onLoadKeyWord(isFromUser,bean);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.onNoKeyWord();
                    }

                    @Override
                    public void onComplete() {

                    }
                });//订阅
    }
}
