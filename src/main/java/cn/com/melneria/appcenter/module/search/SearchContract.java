/*
 * Groups the search screen's three roles as package-private interfaces: the view callbacks the
 * activity implements, the model fetch methods, and the presenter requests the activity makes.
 */
package cn.com.melneria.appcenter.module.search;

import cn.com.melneria.appcenter.common.base.BaseView;
import cn.com.melneria.appcenter.module.download.core.StatusBean;

public class SearchContract {

    interface View extends BaseView {

        void onSearchResult(SearchResultBean searchBean);

        void onNoSearchResult();

        void onNoMoreData(SearchResultBean searchBean);

        void onLoadHotWord(SearchHotWordBean bean);

        void onNoHotWord();


        /**
         * isFromUser is true only for text typed in the box; the activity opens the suggestion
         * popup only then.
         */
        void onLoadKeyWord(boolean isFromUser, SearchKeyWordBean keyWordBean);

        void onNoKeyWord();


    }

    interface Model {
        SearchResultBean getSearchBean(int channelId, String keyWord, int pageNo);
        SearchHotWordBean getHotWordBean();
        SearchKeyWordBean getKeyWordBean(String beforeWord);

    }

    interface Presenter {

        /**
         * The activity passes isNew true for a new search and false when loading more with the
         * same encoded keyword.
         */
        void startSearchProduct(String keyWord, boolean isNew, int channelId);

        void loadHotWord();

        void loadKeyWord(boolean isFromUser, String word);

        void onItemDownloadClick(StatusBean appInfoBean);

        void onListItemClick(SearchResultBean.DataEntity entity);

    }


}
