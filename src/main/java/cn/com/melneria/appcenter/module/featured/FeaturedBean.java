package cn.com.melneria.appcenter.module.featured;

import cn.com.melneria.appcenter.module.channel.label.ChannelLabelBean;

/**
 * A page of the featured apps (RECOMMET_FEATURED), in the shape of a label's page.
 */
public class FeaturedBean extends ChannelLabelBean {
}
