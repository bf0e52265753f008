package cn.com.melneria.appcenter.module.launcher.binding;

import android.widget.Toast;

import androidx.lifecycle.Lifecycle;

import cn.com.pc.framwork.utils.app.ToastUtils;

import cn.com.melneria.appcenter.common.base.BasePresenter;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

public class BindingInstallPresenter extends BasePresenter<BindingInstallContract.View> implements BindingInstallContract.Presenter {

    private BindingInstallContract.Model model = new BindingInstallModel();


    @Override
    public void getBindingList() {
        // The fetch runs on io and the result is delivered on the main thread. The subscription is
        // disposed at ON_DESTROY. A null result (no network) ends in the error toast, and the
        // view's buttons still lead on without a list.
        Observable.create((ObservableOnSubscribe<BindingInstallBean>) e -> {
            BindingInstallBean bindingList = model.getBindingList(mView.getCtx());
            if (bindingList != null && mView != null) {
                e.onNext(bindingList);
                e.onComplete();
            } else {
                e.onError(new IOException("BINDING_INSTALL_LIST gave no list"));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(mView.getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(bindingInstallBean -> {
                    BindingInstallAdapter adapter = new BindingInstallAdapter(mView, bindingInstallBean);
                    // selectedNum is the number of bound-install ids, or 0 when absent. The
                    // activity uses it to hide close and select-all.
                    mView.onBindingListChange(adapter, bindingInstallBean.getData().getBind_install_id() == null ? 0 : bindingInstallBean.getData().getBind_install_id().size());
                }, throwable -> ToastUtils.show(mView.getCtx(), "加载失败", Toast.LENGTH_SHORT));
    }
}
