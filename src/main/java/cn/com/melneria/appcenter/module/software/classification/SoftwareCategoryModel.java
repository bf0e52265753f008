/*
 * Fetches the category list over HTTP as a network-first GET, using the query type=app or
 * type=game, and parses the reply into a SoftwareCategoryBean. Both calls return their result
 * directly, so the presenter runs them on an IO thread and treats a null result as a failure.
 */
package cn.com.melneria.appcenter.module.software.classification;

import cn.com.melneria.appcenter.common.Interface;
import cn.com.melneria.appcenter.common.base.BaseModel;
import cn.com.melneria.appcenter.common.utils.HttpUtils;

public class SoftwareCategoryModel extends BaseModel implements SoftwareCategoryContract.Model {
    @Override
    public SoftwareCategoryBean getSoftwareCategoryBean() {
        return HttpUtils.call(Interface.CATEGORY_APP + "?type=app", HttpUtils.RequestType.NETWORK_FIRST, HttpUtils.RequestMode.GET, null, null, null, SoftwareCategoryBean.class);
    }
    @Override
    public SoftwareCategoryBean getGameCategoryBean() {
        return HttpUtils.call(Interface.CATEGORY_APP + "?type=game", HttpUtils.RequestType.NETWORK_FIRST, HttpUtils.RequestMode.GET, null, null, null, SoftwareCategoryBean.class);
    }
}
