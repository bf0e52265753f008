/*
 * Fetches one page by GET from the featured endpoint with the page number appended. It returns the
 * parsed FeaturedBean directly, so the presenter calls it on a background thread.
 */
package cn.com.melneria.appcenter.module.featured;

import cn.com.melneria.appcenter.common.Interface;
import cn.com.melneria.appcenter.common.utils.HttpUtils;

public class FeaturedModel implements FeaturedContract.Model{

    @Override
    public FeaturedBean getFeaturedBean(int page) {
        return HttpUtils.call(Interface.RECOMMET_FEATURED + page
                , HttpUtils.RequestType.NETWORK_FIRST, HttpUtils.RequestMode.GET, null, null, null,
                FeaturedBean.class);
    }
}
