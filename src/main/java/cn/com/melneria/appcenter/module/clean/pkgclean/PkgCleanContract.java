/*
 * Declares the parts of the package clean screen. The model walks files and reports each one
 * through OnSearchListener, the View receives scan and clean progress as PkgCleanBean updates, and
 * the activity drives the Presenter methods to scan, clean or stop.
 */
package cn.com.melneria.appcenter.module.clean.pkgclean;

import cn.com.melneria.appcenter.common.base.BaseView;
import cn.com.melneria.appcenter.common.utils.PackageUtil;

import java.io.File;

/**
 * 包管理的规范类
 */
public class PkgCleanContract {

    interface Model {
        void checkPkgs(OnSearchListener onChangePkgs);
        void setDispose(boolean isDispose);
    }

    interface View extends BaseView {
        // model->presenter->view
        void onLoadingPkgs(PkgCleanBean pkgCleanBean);

        void onFinishPkgs(PkgCleanBean pkgCleanBean);

        void onSelectChange(PkgCleanBean pkgCleanBean);

        void onCleanFinish(PkgCleanBean bean);

        void onCleanItem(PackageUtil.Pkg pkg);
    }

    interface Presenter {
        void checkPkgs();

        void checkDownloadTaskIntegrity();

        void stopCleaning();

        void clearPkgs(PkgCleanBean pkgCleanBean);

        void stopScanning() ;
    }

    interface OnSearchListener {
        /**
         * Called once for each apk file found; onSearchFinish follows once the walk ends.
         */
        void onSearching(File file);

        void onSearchFinish();
    }
}
