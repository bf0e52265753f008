/*
 * Defines the MVP contract for the category list. The presenter loads by a type string. The view
 * receives either a bean or a no-data signal and forwards item clicks. The model has one fetch for
 * app categories and one for game categories.
 */
package cn.com.melneria.appcenter.module.software.classification;

import cn.com.melneria.appcenter.common.base.BaseView;

public class SoftwareCategoryContract {


    interface Presenter {
        void getData(String type);
    }

    interface View extends BaseView {
        void onNoData();

        void onLoadData(SoftwareCategoryBean softwareCategoryBean);

        void onListItemClick(int position, SoftwareCategoryBean.DataEntity data);
    }

    interface Model {
        SoftwareCategoryBean getSoftwareCategoryBean();
        SoftwareCategoryBean getGameCategoryBean();
    }
}
