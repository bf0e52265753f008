/*
 * Declares the contracts between the rubbish scan screen, its presenter and the scanning model,
 * plus a callback used while walking the file tree.
 */
package cn.com.melneria.appcenter.module.clean.rubbishclean;

import android.content.Context;

import cn.com.melneria.appcenter.common.base.BaseView;

import io.reactivex.ObservableEmitter;

import java.io.File;

public class RubbishCleanContract {

    interface View extends BaseView {
        void onLoadingRubbish(RubbishCleanBean bean);
        void onSelectChange(RubbishCleanBean bean);
        void onCleaning(RubbishCleanBean.RubbishItem item);
        void onFinishLoad(RubbishCleanBean bean);
        void onFinishClean(long size);
    }

    interface Presenter {
        void startSearchRubbish(RubbishCleanBean.TYPE type);
        void clearRubbish(RubbishCleanBean bean);
        void stopScanning();
        void stopCleaning();
    }

    interface Model {
        /**
         * The implementation in RubbishCleanModel sends one bean object through the emitter again
         * and again as it fills, then completes unless the emitter was disposed.
         */
        void searchRubbish(Context context,ObservableEmitter<RubbishCleanBean> emitter, RubbishCleanBean.TYPE type);
    }

    interface OnSearchListener {
        void onSearching(File file);
        void onSearchFinish();
    }

}
