/*
 * Fetches one page of ten items of a topic from the server with a synchronous network-first GET
 * through HttpUtils.
 */
package cn.com.melneria.appcenter.module.topic;

import android.text.TextUtils;

import cn.com.melneria.appcenter.common.Interface;
import cn.com.melneria.appcenter.common.utils.HttpUtils;

/**
 *
 * 专题详情
 */
public class SpecialTopicModel implements SpecialTopicContract.Model {
    @Override
    public SpecialTopicBean getSpecialTopicBean(int index, String type, int pageNo) {
        // An empty or null type or a negative index returns null without a request, which the
        // presenter reports as no data.
        return !TextUtils.isEmpty(type)&&index>=0?
                HttpUtils.call(Interface.RECOMMET_SPECIAL_TOPIC+index+"&type="+type+"&pageNo="+pageNo+"&pageSize=10", HttpUtils.RequestType.NETWORK_FIRST, HttpUtils.RequestMode.GET,
                null,null,null, SpecialTopicBean.class) :
                null;
    }
}
