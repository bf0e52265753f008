/*
 * Runs a junk-file scan and a junk-file clean for a view. Each runs on an IO thread, delivers
 * results on the main thread and is tied to the view's lifecycle, so it ends at ON_DESTROY. A scan
 * creates a fresh result bean and grows it with each partial bean the model emits. A clean walks
 * the checked items of a given bean, deletes their files and reports each removed item and a
 * running size total. Starting a scan or a clean cancels any running scan, and the stop methods
 * dispose the matching subscription and report the current state to the view.
 */
package cn.com.melneria.appcenter.module.clean.rubbishclean;

import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;

import cn.com.melneria.appcenter.common.base.BasePresenter;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RubbishCleanPresenter extends BasePresenter<RubbishCleanContract.View> implements RubbishCleanContract.Presenter {

    private RubbishCleanModel rubbishCleanModel = new RubbishCleanModel();
    /**
     * Handles taken in onSubscribe, so a later start or stop call can cancel the running scan or
     * clean.
     */
    private Disposable scanDispose, cleanDispose;
    private RubbishCleanBean rubbishCleanBean;
    /**
     * Both flags are written on the IO thread during a clean and read from other threads, which is
     * why they are volatile.
     */
    public volatile boolean isCleaning = false;
    public volatile long cleanedSize;

    @Override
    public void startSearchRubbish(RubbishCleanBean.TYPE type) {
        // The previous scan is cancelled so only the newest scan keeps delivering results to the
        // view.
        if(null != scanDispose && !scanDispose.isDisposed()){
            scanDispose.dispose();
        }
        Observable.create((ObservableOnSubscribe<RubbishCleanBean>) emitter -> {
            // The result bean is created on the IO thread when the scan subscribes, not at call
            // time, and every onNext merges into this field.
            rubbishCleanBean = new RubbishCleanBean(type);
            // The model is handed the emitter and decides when to emit partial beans and when to
            // complete or fail.
            rubbishCleanModel.searchRubbish(mView.getCtx(), emitter, type);
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(mView.getLifecycle(), Lifecycle.Event.ON_DESTROY)))
        .subscribe(new Observer<RubbishCleanBean>() {

            @Override
            public void onSubscribe(Disposable d) {
                scanDispose = d;
            }

            @Override
            public void onNext(RubbishCleanBean rubbishCleanBean1) {
                // Merge only the newly found items into the accumulated result
                for(String key: rubbishCleanBean1.rubbishList.keySet()){
                    RubbishCleanBean.RubbishList tmpTarget = rubbishCleanBean1.rubbishList.get(key).clone();
                    if(!rubbishCleanBean.rubbishList.containsKey(key)){
                        rubbishCleanBean.rubbishList.put(key, tmpTarget);
                    }
                    else{
                        // Emitted lists are treated as cumulative, and items already held are
                        // skipped by index; e.g. holding 3 items and receiving 5 appends only
                        // items 3 and 4.
                        int startIndex = rubbishCleanBean.rubbishList.get(key).list.size();
                        for(int i=startIndex;i<tmpTarget.list.size();i++){
                            rubbishCleanBean.rubbishList.get(key).list.add(tmpTarget.list.get(i));
                        }
                    }
                }
                if(null != mView){
                    mView.onLoadingRubbish(rubbishCleanBean);
                }
            }

            @Override
            public void onError(Throwable e) {
                // An error still ends the scan for the view with whatever has been gathered so
                // far.
                e.printStackTrace();
                if(null != mView){
                    mView.onFinishLoad(rubbishCleanBean);
                }
            }

            @Override
            public void onComplete() {
                if(null != mView){
                    mView.onFinishLoad(rubbishCleanBean);
                }
            }
        });
    }

    @Override
    public void clearRubbish(RubbishCleanBean rubbishCleanBean) {
        if(null != scanDispose && !scanDispose.isDisposed()){
            scanDispose.dispose();
        }
        Observable.create((ObservableOnSubscribe<RubbishCleanBean.RubbishItem>) emitter -> {
            isCleaning = true;
            cleanedSize = 0;
            Collection<RubbishCleanBean.RubbishList> all = rubbishCleanBean.rubbishList.values();
            for(RubbishCleanBean.RubbishList list:all){
                // The loop iterates over a copy, so changes to list.list during the clean do not
                // disturb it.
                List<RubbishCleanBean.RubbishItem> originList = new ArrayList<>();
                originList.addAll(list.list);
                for(RubbishCleanBean.RubbishItem item: originList){
                    // Paused (stopCleaning): no further file is deleted.
                    if(emitter.isDisposed()) {
                        return;
                    }
                    if(item.isCheck) {
                        // Items with no path, or whose file is already gone, are skipped and not
                        // counted.
                        if(!TextUtils.isEmpty(item.path) && new File(item.path).exists()) {
                            File file = new File(item.path);
                            deleteFile(file);
                            // Success is judged by the path no longer existing rather than by the
                            // return value of delete, and only then is the size added; e.g.
                            // deleting items of size 10 and 20 gives cleanedSize 30.
                            if (!new File(item.path).exists()) {
                                if(!emitter.isDisposed()) {
                                    cleanedSize += item.size;
                                    if (null != mView) {
                                        emitter.onNext(item);
                                    }
                                }
                                else{
                                    isCleaning = false;
                                    if(!emitter.isDisposed()) {
                                        if (null != mView) {
                                            emitter.onComplete();
                                        }
                                    }
                                }
                            }
                            // A file that could not be deleted is skipped; the later ones are
                            // still deleted, counted and reported.
                        }
                    }
                }
            }
            // This is reached only after the full loop; an early return on disposal skips it, and
            // stopCleaning does the reporting instead.
            if(!emitter.isDisposed()) {
                if (null != mView) {
                    emitter.onComplete();
                }
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(mView.getLifecycle(), Lifecycle.Event.ON_DESTROY)))
        .subscribe(new Observer<RubbishCleanBean.RubbishItem>() {
            @Override
            public void onSubscribe(Disposable d) {
                cleanDispose = d;
            }

            @Override
            public void onNext(RubbishCleanBean.RubbishItem item) {
                if(null != mView){
                    mView.onCleaning(item);
                }
            }

            @Override
            public void onError(Throwable e) {
                // An error ends the clean the same way completion does and reports the total
                // removed so far.
                isCleaning = false;
                if(null != mView) {
                    mView.onFinishClean(cleanedSize);
                }
            }

            @Override
            public void onComplete() {
                isCleaning = false;
                if(null != mView) {
                    mView.onFinishClean(cleanedSize);
                }
            }
        });
    }

    /**
     * Children are deleted first and the directory last, because File.delete cannot remove a
     * non-empty directory. If listFiles returns null, the children are skipped but deleting the
     * directory is still tried. Failures are not reported, so callers check existence afterwards.
     */
    public void deleteFile(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        this.deleteFile(files[i]);
                    }
                }
                file.delete();
            }
        }
    }

    @Override
    public void stopCleaning(){
        // Disposing makes the emitter loop return before its next item, but a file already being
        // deleted still finishes.
        if(null != cleanDispose && !cleanDispose.isDisposed()){
            cleanDispose.dispose();
        }
        if(null != mView){
            isCleaning = false;
            // The view is told at once that the clean has finished, with the total counted up to
            // now.
            mView.onFinishClean(cleanedSize);
        }
    }

    @Override
    public void stopScanning() {
        if(null != scanDispose && !scanDispose.isDisposed()){
            scanDispose.dispose();
        }
        if(null != mView){
            // The bean as gathered so far is reported as the final scan result.
            mView.onFinishLoad(rubbishCleanBean);
        }
    }
}
