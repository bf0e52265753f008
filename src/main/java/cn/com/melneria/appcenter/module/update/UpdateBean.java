/*
 * Carries the update screen's data: the check result and featured apps, empty by default.
 */
package cn.com.melneria.appcenter.module.update;

import cn.com.melneria.appcenter.module.recommend.RecommendHomeBean;

import java.util.ArrayList;
import java.util.List;

public class UpdateBean {
    public UpdateCheckBean updateCheckBean;
    public List<RecommendHomeBean.FeaturedRecommendBean> featuredAppList = new ArrayList<>();
}
