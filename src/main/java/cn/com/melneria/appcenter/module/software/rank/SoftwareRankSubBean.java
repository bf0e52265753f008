package cn.com.melneria.appcenter.module.software.rank;

import cn.com.melneria.appcenter.module.channel.label.ChannelLabelBean;

/**
 * A page of the new or hot ranking (NEW_TOP / HOT_TOP), in the shape of a label's page. code 400
 * means there is no further page.
 */
public class SoftwareRankSubBean extends ChannelLabelBean {
}
