/*
 * Declares the update screen's roles: the model builds an UpdateBean, the presenter loads it, and
 * the view receives it or none.
 */
package cn.com.melneria.appcenter.module.update;

import cn.com.melneria.appcenter.common.base.BaseView;

/**
 * 软件更新Contract类
 */
public class UpdateContract {

    interface Model {
        UpdateBean getUpdates();
    }

    interface View extends BaseView {
        void onLoadData(UpdateBean bean);

        void onNoData();
    }

    interface Presenter {
        void loadData();
    }
}
