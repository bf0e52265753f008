/*
 * Declares the topic detail contract: the presenter loads a page of a topic by id and type, the
 * view receives a page, the last page or no data, and the model fetches one page.
 */
package cn.com.melneria.appcenter.module.topic;

import cn.com.melneria.appcenter.common.base.BaseView;
import cn.com.melneria.appcenter.module.download.core.StatusBean;

public class SpecialTopicContract {
    interface Presenter{
        /**
         * isRefresh true loads page 1; false loads the page after the last one loaded.
         */
        void loadSpecialTopic(int id,String type,boolean isRefresh);
    }

    interface View extends BaseView{
        void onItemDownloadClick(StatusBean bean);
        void onListItemClick(StatusBean bean);
        void onLoadSpecialTopicBean(SpecialTopicBean bean);
        void onNoData();
        void onNoMoreData(SpecialTopicBean specialTopicBean);
    }

    interface Model{
        SpecialTopicBean getSpecialTopicBean(int id,String type,int pageNo);
    }
}
