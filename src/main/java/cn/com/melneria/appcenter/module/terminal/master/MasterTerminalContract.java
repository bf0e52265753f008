/*
 * Defines the detail screen's view, presenter and model roles: the presenter loads an app by id
 * and handles download and item clicks, and the view receives the loaded bean or a no-data signal.
 */
package cn.com.melneria.appcenter.module.terminal.master;

import cn.com.melneria.appcenter.common.base.BaseView;
import cn.com.melneria.appcenter.module.download.AppInfoBean;
import cn.com.melneria.appcenter.module.download.core.StatusBean;

public class MasterTerminalContract {
    interface View extends BaseView {
        void onLoadData(AppInfoBean appInfoBean);

        void onNoData();
    }

    interface Presenter {
        void loadData(int id);

        void onItemDownloadClick(StatusBean status);

        void onItemClick(int id);
    }

    interface Model {
        AppInfoBean getAppInfo(int id);
    }
}
