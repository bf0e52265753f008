/*
 * Groups the choice page's roles as package-private nested interfaces. View receives loaded pages,
 * the end of paging or an empty result. Presenter loads data and handles the clicks that
 * SoftwareChoiceAdapter forwards, including its editor and recommend entries passed as StatusBean.
 * Model builds the software or game choice bean for a page from a previous bean.
 */
package cn.com.melneria.appcenter.module.software.choice;

import cn.com.melneria.appcenter.common.base.BaseView;
import cn.com.melneria.appcenter.module.download.core.StatusBean;

public class SoftwareChoiceContract {
    interface View extends BaseView {
        void onLoadMoreData(SoftwareChoiceBean softwareChoiceBean);

        void onNoMoreData(SoftwareChoiceBean  softwareChoiceBean);

        void onNoData();
    }

    interface Presenter {
        void loadData(boolean refresh, String moduleCode);

        void onListItemClick(StatusBean statusBean);

        void onItemDownloadClick(StatusBean statusBean);

        void onFocusItemClick(int position);

        void onItemLabelClick(int position);

        void onItemSpecialTopicClick(int position);
    }
    interface Model{
        SoftwareChoiceBean getGameChoiceBean(SoftwareChoiceBean  softwareChoiceBean,int page);
        SoftwareChoiceBean getSoftwareChoiceBean(SoftwareChoiceBean  softwareChoiceBean,int page);
    }
}
