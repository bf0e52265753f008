/*
 * Declares the three roles of the channel screen: the model fetches one page of a channel, the
 * presenter loads pages in refresh or append mode, and the view receives the outcome along with
 * row and download clicks.
 */
package cn.com.melneria.appcenter.module.channel;

import cn.com.melneria.appcenter.common.base.BaseView;
import cn.com.melneria.appcenter.module.download.core.StatusBean;

public class ChannelContract {
    interface Model{

        ChannelBean getChannel(String channeId, int pageNo);


    }

    interface View extends BaseView{
        /**
         * 频道数据为空或加载失败
         */
        void onNoData();

        /**
         * 频道数据已全部加载完毕
         */
        void onNoMoreChanneldData(ChannelBean data);

        /**
         * 频道数据加载成功
         */
        void onLoadChannelData(ChannelBean data);

        void onItemDownloadClick(StatusBean bean );

        void onListItemClick(StatusBean bean);

    }
    interface Presenter{

        void loadFeatured(String channeId, boolean refresh);

    }

}
