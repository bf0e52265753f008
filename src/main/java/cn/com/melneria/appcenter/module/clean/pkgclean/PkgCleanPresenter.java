/*
 * Scans for package files and deletes the ones the user picked, reporting progress to a view
 * through RxJava. checkPkgs runs the model's search on an IO thread and sorts each found file into
 * a remain or delete list of one shared bean. It re-emits that bean to the main thread after each
 * change, and once more when the search ends. clearPkgs deletes the checked entries of both lists
 * on a new thread, emits each removed entry, and totals the freed bytes in a separate bean. The
 * static isCleaning flag and cleanDisposable let stopCleaning halt a running clean, while
 * stopScanning only flips the model's dispose flag.
 */
package cn.com.melneria.appcenter.module.clean.pkgclean;

import androidx.lifecycle.Lifecycle;

import cn.com.melneria.appcenter.common.Env;
import cn.com.melneria.appcenter.common.base.BasePresenter;
import cn.com.melneria.appcenter.common.utils.PackageUtil;
import cn.com.melneria.appcenter.module.download.DownLoadManager;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PkgCleanPresenter extends BasePresenter<PkgCleanContract.View> implements PkgCleanContract.Presenter {
    private PkgCleanContract.Model model;
    /**
     * Static, so one flag is shared by every presenter instance. It is written on the clean thread
     * and by stopCleaning and read from the UI, hence volatile. It is set true when a clean starts
     * and false on completion or stop.
     */
    public static volatile boolean isCleaning = false;
    /**
     * Subscription of the most recent clearPkgs call, captured in onSubscribe so stopCleaning can
     * dispose it; static like isCleaning.
     */
    private static Disposable cleanDisposable;

    /**
     * Result of the current scan. It is rebuilt at each checkPkgs subscription and changed in
     * place, so every onNext delivers this same instance.
     */
    PkgCleanBean pkgCleanBean;


    PkgCleanPresenter() {
        model = new PkgCleanModel();
    }

    @Override
    public void checkPkgs() {
        Observable.create((ObservableOnSubscribe<PkgCleanBean>) emitter ->{
            pkgCleanBean = new PkgCleanBean();
            model.checkPkgs(new PkgCleanContract.OnSearchListener() {
                @Override
                public void onSearching(File file) {
                    // Stops adding results once the subscriber is gone; the model is halted
                    // separately through its dispose flag.
                    if(emitter.isDisposed()){
                        return;
                    }
                    PackageUtil.Pkg pkg = PackageUtil.getApkInstalledStatues(mView.getCtx(),file);

                    // Three-way split: a NONE status goes to the remain list, a BROKEN file under
                    // the external cache directory is skipped, and every other file, installed
                    // ones included, goes to the delete list.
                    if(pkg.status == PackageUtil.PkgStatus.NONE){
                        // 未安装
                        pkgCleanBean.addRemain(pkg);
                        if(mView != null){
                            // Emits the whole bean rather than the single package, so the view
                            // redraws from the full current lists.
                            emitter.onNext(pkgCleanBean);
                        }
                    }else if(pkg.path.startsWith(Env.externalCacheDir.getAbsolutePath()) && pkg.status == PackageUtil.PkgStatus.BROKEN){
                        //下载目录下的残缺包，不处理
                    }else{
                        // 其他状态（如已安装）
                        pkgCleanBean.addDelete(pkg);
                        if(mView != null){
                            emitter.onNext(pkgCleanBean);
                        }
                    }
                }

                @Override
                public void onSearchFinish() {
                    // Marks the bean complete and emits it a last time before onComplete, so the
                    // view sees the final state in onLoadingPkgs and then in onFinishPkgs.
                    pkgCleanBean.isComplete = true;
                    if(mView != null){
                        emitter.onNext(pkgCleanBean);
                        emitter.onComplete();
                    }
                }
            });
        }).doOnDispose(()->{
            // When the subscription is disposed, including at the view's ON_DESTROY through
            // AutoDispose below, the model is told to stop searching.
            model.setDispose(true);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(mView.getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(new io.reactivex.Observer<PkgCleanBean>(){
                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                    @Override
                    public void onNext(PkgCleanBean pkgCleanBean) {
                        if(mView != null){
                            mView.onLoadingPkgs(pkgCleanBean);
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                    }
                    @Override
                    public void onComplete() {
                        // Uses the pkgCleanBean field, since the onNext parameter of the same name
                        // is not in scope here.
                        if(mView != null){
                            mView.onFinishPkgs(pkgCleanBean);
                        }
                    }
                });
    }

    @Override
    public void clearPkgs(final PkgCleanBean pkgCleanBean) {
        // Separate result bean that only receives the freed byte total handed to onCleanFinish.
        final PkgCleanBean hasCleanBean = new PkgCleanBean();
        if(pkgCleanBean == null) return;
        // Not bound to the view lifecycle like checkPkgs; the only way to end it early is the
        // subscription kept in cleanDisposable.
        Observable.create((ObservableOnSubscribe<PackageUtil.Pkg>) emitter -> {
            isCleaning = true;
            // Delete-list entries come first, then remain-list entries; only those with check set
            // are touched.
            List<PackageUtil.Pkg> pkgCleanBeans = new ArrayList<>();
            pkgCleanBeans.addAll(pkgCleanBean.getDeletePkgs());
            pkgCleanBeans.addAll(pkgCleanBean.getRemainPkgs());
            pkgCleanBean.cleanedSize = 0;
            for (PackageUtil.Pkg pkg : pkgCleanBeans) {
                if(pkg.check){
                    File file = new File(pkg.path);
                    long fileSize = file.length();
                    if(file.exists()){
                        // Size is read before deletion and added only when delete returns true.
                        // For example, checked files of 3 MB and 2 MB where the second delete
                        // fails give a cleanedSize of 3 MB.
                        boolean result = file.delete();
                        // A stop during the loop ends it after the current file. onComplete is
                        // then never sent, so onCleanFinish is not called and isCleaning is left
                        // to stopCleaning.
                        if(emitter.isDisposed()){
                            return;
                        }
                        hasCleanBean.cleanedSize = hasCleanBean.cleanedSize + (result ? fileSize : 0);
                        if(mView != null && result){
                            emitter.onNext(pkg);
                        }
                    }
                }
            }
            if(!emitter.isDisposed() && mView != null){
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<PackageUtil.Pkg>(){
                    @Override
                    public void onSubscribe(Disposable d) {
                        cleanDisposable = d;
                    }

                    @Override
                    public void onNext(PackageUtil.Pkg pkg) {
                        if(mView != null){
                            mView.onCleanItem(pkg);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        // Only reached after a full pass; apart from stopCleaning, this is the one
                        // place isCleaning returns to false.
                        isCleaning = false;
                        if(mView != null){
                            mView.onCleanFinish(hasCleanBean);
                        }
                    }
                });
    }

    @Override
    public void stopCleaning() {
        // Clears the flag first, so the UI reads the clean as stopped even before the worker
        // notices disposal after its current file.
        isCleaning = false;
        if(cleanDisposable != null && !cleanDisposable.isDisposed()){
            cleanDisposable.dispose();
        }
    }

    @Override
    public void stopScanning() {
        // Only raises the model's flag; the scan observable stays subscribed, so whether
        // onFinishPkgs still arrives depends on the model calling onSearchFinish.
        model.setDispose(true);
    }


    @Override
    public void checkDownloadTaskIntegrity() {
        // Delegates to the download manager singleton; nothing is reported back to the view.
        DownLoadManager.getInstance().checkAllCompleteTaskIntegrity();
    }

}
