/*
 * Declares the three roles of the recommend screen. The View shows loaded pages and receives click
 * callbacks, the Presenter loads data and checks for updates, and the Model fetches pages by
 * number.
 */
package cn.com.melneria.appcenter.module.recommend;

import cn.com.melneria.appcenter.common.base.BaseView;
import cn.com.melneria.appcenter.module.download.core.StatusBean;
import cn.com.melneria.appcenter.module.update.UpdateCheckBean;

public class RecommendContract
{
    interface View extends BaseView
    {
        void onLoadMoreData(RecommendHomeBean recommendPageBean);

        void onNoMoreData(RecommendHomeBean recommendPageBean);

        void onNoData();

        void onFeaturedAllClick();

        void onFocusItemClick(RecommendHomeBean.FocusBean focusBean);

        void onItemDownloadClick(StatusBean data);

        void onListItemClick(StatusBean recommendBean);

        void onItemSpecialTopicClick(int index);

        void onUpdateEvent(UpdateCheckBean data);
    }

    interface Presenter
    {
        /**
         * The fragment passes true for a first load, pull-to-refresh or retry, and false for the
         * next page.
         */
        void loadData(boolean isRefresh);

        void getUpdate();
    }

    interface Model
    {
        RecommendHomeBean getSoftwareChoiceBean(int page);

        RecommendSubBean getLeftoverPage(int pageNo);
    }
}
