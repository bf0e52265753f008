package cn.com.melneria.appcenter.module.search;

import cn.com.melneria.appcenter.module.channel.ChannelBean;

/**
 * A page of search results (SEARCH_URL), in the shape of a channel's page. The last page is reached
 * when pageNo equals pageCount.
 */
public class SearchResultBean extends ChannelBean {
}
