/*
 * Groups the three roles of the download screen: the model builds a DownloadManagerBean, the
 * presenter loads it along with update info, and the view renders the data and handles row,
 * pause-all and delete-all clicks.
 */
package cn.com.melneria.appcenter.module.download.manager;

import cn.com.melneria.appcenter.common.base.BaseView;
import cn.com.melneria.appcenter.module.download.core.StatusBean;
import cn.com.melneria.appcenter.module.recommend.RecommendHomeBean;
import cn.com.melneria.appcenter.module.update.UpdateCheckBean;

import java.util.List;

public class DownloadManagerContract {

    interface Model {
        DownloadManagerBean getDownloadManagerBean();
    }

    interface View extends BaseView {

        /**
         * Delivered on the main thread with a freshly built bean; the activity clears its lists
         * and rebuilds them from it.
         */
        void onLoadData(DownloadManagerBean downloadManagerBean);

        void refreshFeatured(List<RecommendHomeBean.FeaturedRecommendBean> featuredAppList);

        void onUpdateEvent(UpdateCheckBean updateCheckBean);

        void onItemStatusClick(StatusBean statusBean);

        void onItemClick(StatusBean statusBean);

        void onItemDeleteClick(StatusBean statusBean);

        void onPauseAllClick();

        void onDeleteAllClick();


    }

    interface Presenter {
        void loadDownloadData();

        void getUpdate();

    }


}
