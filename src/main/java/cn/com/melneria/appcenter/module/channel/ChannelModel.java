/*
 * Fetches one page of 20 channel items by appending the channel id and the page number to the
 * category list URL, then makes a network-first GET through HttpUtils and parses the reply as a
 * ChannelBean.
 */
package cn.com.melneria.appcenter.module.channel;

import cn.com.melneria.appcenter.common.Interface;
import cn.com.melneria.appcenter.common.utils.HttpUtils;

public class ChannelModel implements ChannelContract.Model {

    @Override
    public ChannelBean getChannel(String channeId, int pageNo) {

        return HttpUtils.call(Interface.APPLY_GAME_CATEGORYS_LIST_URL+channeId+"&pageSize=20&pageNo="+pageNo, HttpUtils.RequestType.NETWORK_FIRST, HttpUtils
                .RequestMode.GET, null, null, null, ChannelBean.class);
    }
}
