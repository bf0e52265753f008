/*
 * Ties together the paged channel/label app list. The model fetches one page, and the presenter's
 * loadFeatured reports back through onLoadChannelData, onNoMoreChanneldData or onNoData. The view
 * also takes row and download-button taps.
 */
package cn.com.melneria.appcenter.module.channel.label;

import cn.com.melneria.appcenter.common.base.BaseView;
import cn.com.melneria.appcenter.module.download.core.StatusBean;

/**
 * @Des 软件精选契约
 */
public class ChannelLabelContract {
    interface View extends BaseView {
        void onNoData();

        void onNoMoreChanneldData(ChannelLabelBean data);

        void onLoadChannelData(ChannelLabelBean data);

        void onItemDownloadClick(StatusBean bean);

        void onListItemClick(StatusBean bean);
    }

    interface Presenter {
        /**
         * isRefresh true starts again from page 1; false asks for the page after the last one
         * loaded.
         */
        void loadFeatured(String channelId, String labelId, boolean isRefresh);
    }

    interface Model {
        ChannelLabelBean getChannel(String channelId, String labelId, int pageIndex);
    }
}
