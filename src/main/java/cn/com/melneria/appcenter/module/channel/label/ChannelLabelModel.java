/*
 * Fetches one page of 20 apps over HTTP GET with network-first requests and parses it into a
 * ChannelLabelBean. A non-empty channelId takes precedence and queries HOT_TOP by channel;
 * otherwise LABEL_APP is queried by labelId. For example, an empty channelId, label "7" and page 2
 * request LABEL_APP?labelId=7&pageSize=20&pageNo=2.
 */
package cn.com.melneria.appcenter.module.channel.label;

import android.text.TextUtils;

import cn.com.melneria.appcenter.common.Interface;
import cn.com.melneria.appcenter.common.utils.HttpUtils;

/**
 * @Des ChannelLabelModel
 */
public class ChannelLabelModel implements ChannelLabelContract.Model {

    @Override
    public ChannelLabelBean getChannel(String channelId, String labelId, int pageIndex) {
        if (!TextUtils.isEmpty(channelId)) {
            return HttpUtils.call(Interface.HOT_TOP + "?channelId=" + channelId + "&pageSize=20&pageNo=" + pageIndex, HttpUtils.RequestType.NETWORK_FIRST,
                    HttpUtils.RequestMode.GET, null, null, null, ChannelLabelBean.class);
        } else {
            return HttpUtils.call(Interface.LABEL_APP + "?labelId=" + labelId + "&pageSize=20&pageNo=" + pageIndex, HttpUtils.RequestType.NETWORK_FIRST,
                    HttpUtils.RequestMode.GET, null, null, null, ChannelLabelBean.class);
        }
    }
}
