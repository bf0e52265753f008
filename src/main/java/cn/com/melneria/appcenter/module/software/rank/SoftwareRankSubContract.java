/*
 * Declares the presenter, view and model roles of the ranking list: the presenter loads pages by
 * type and key, and the model fetches one page.
 */
package cn.com.melneria.appcenter.module.software.rank;

import cn.com.melneria.appcenter.common.base.BaseView;
import cn.com.melneria.appcenter.module.download.core.StatusBean;

public class SoftwareRankSubContract {

    interface Presenter {
        /**
         * reget true reloads from page 1, and false fetches the next page.
         */
        void loadData(String type, String arg, boolean reget);
    }

    interface View extends BaseView {
        void onLoadData(SoftwareRankSubBean bean);

        void onItemDownloadClick(StatusBean bean);

        void onListItemClick(StatusBean bean);

        void onNoMoreData(SoftwareRankSubBean bean);

        void onNoData();
    }

    interface Model {
        SoftwareRankSubBean getRank(String type, String arg, int pageNo);
    }
}
