/*
 * Groups the featured screen's interfaces: the model fetches one page by number, the presenter
 * loads either page one or the next page, and the view receives the results and row clicks.
 */
package cn.com.melneria.appcenter.module.featured;

import cn.com.melneria.appcenter.common.base.BaseView;
import cn.com.melneria.appcenter.module.download.core.StatusBean;

public class FeaturedContract {

    interface Model {
        FeaturedBean getFeaturedBean(int page);
    }

    interface View extends BaseView {
        void onNoData();
        void onNoMoreFeaturedData(FeaturedBean featuredBean);
        void onLoadFeaturedData(FeaturedBean featuredBean);
        void onItemDownloadClick(StatusBean rsListEntity);
        void onListItemClick(StatusBean rsListEntity);

    }

    interface Presenter {
        void loadFeatured(boolean isRefresh);
    }
}
