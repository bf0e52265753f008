/*
 * Defines the view and presenter interfaces for the management screen: the presenter loads
 * featured apps and update data and pushes the results back through the view's featured, login and
 * update callbacks.
 */
package cn.com.melneria.appcenter.module.management;

import cn.com.melneria.appcenter.common.base.BaseView;
import cn.com.melneria.appcenter.common.utils.Account;
import cn.com.melneria.appcenter.module.recommend.RecommendHomeBean;
import cn.com.melneria.appcenter.module.update.UpdateCheckBean;

import java.util.List;

public class ManagementContract {

    interface View extends BaseView {
        void refreshFeatured(List<RecommendHomeBean.FeaturedRecommendBean> list);

        void onLogin(Account account);

        void onUpdateEvent(UpdateCheckBean updateCheckBean);
    }

    interface Model {

    }

    interface Presenter {

        void getFeatured();

        void getUpdate();
    }


}
