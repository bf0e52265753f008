/*
 * Loads one kind of category list off the main thread and delivers the result to the view on the
 * main thread. The fetch is tied to the view's lifecycle and is disposed at ON_DESTROY, so no
 * callbacks arrive after that.
 */
package cn.com.melneria.appcenter.module.software.classification;

import androidx.lifecycle.Lifecycle;

import cn.com.melneria.appcenter.common.base.BasePresenter;
import cn.com.melneria.appcenter.common.exception.ModelResolveException;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class SoftwareCategoryPresenter extends BasePresenter<SoftwareCategoryContract.View> implements SoftwareCategoryContract.Presenter {

    private SoftwareCategoryModel softwareCategoryModel = new SoftwareCategoryModel();

    @Override
    public void getData(final String type) {
        // This body runs on the IO scheduler. A null type throws inside the emitter, and
        // Observable.create turns that into onError, so the view gets onNoData.
        Observable.create((ObservableOnSubscribe<SoftwareCategoryBean>) emitter -> {
            SoftwareCategoryBean softwareCategoryBean;
            if(type.equals("app")){
                softwareCategoryBean = softwareCategoryModel.getSoftwareCategoryBean();
            }else{
                softwareCategoryBean = softwareCategoryModel.getGameCategoryBean();
            }
            // If mView is null, the stream emits neither a value nor an error and never completes.
            if (mView != null) {
                if (softwareCategoryBean != null) {
                    emitter.onNext(softwareCategoryBean);
                } else {
                    // A null bean from the model is reported as a ModelResolveException, which
                    // reaches onError below.
                    emitter.onError(new ModelResolveException());
                }
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(mView.getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(new Observer<SoftwareCategoryBean>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(SoftwareCategoryBean softwareCategoryBean) {
                        // Runs on the main thread because of observeOn, so the view can update its
                        // widgets directly.
                        mView.onLoadData(softwareCategoryBean);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Every failure, whether a null result or an exception from the model,
                        // ends up as the same no-data view.
                        mView.onNoData();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
