/*
 * Groups the interfaces for this screen. The presenter loads data, the model builds it from a
 * Context, and the view receives the result and uninstall taps.
 */
package cn.com.melneria.appcenter.module.uninstall;

import android.content.Context;

import cn.com.melneria.appcenter.common.base.BaseView;
import cn.com.melneria.appcenter.common.utils.PackageUtil;

public class UninstallContract {
    interface Presenter {
        void loadData();
    }

    interface View extends BaseView {
        void onLoadData(UninstallBean bean);
        void onUninstallClick(PackageUtil.Pkg pkg);
    }

    interface Model {
        UninstallBean getUninstall(Context context);
    }
}
