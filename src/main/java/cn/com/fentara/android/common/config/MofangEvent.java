/*
 * Event keys and display labels for statistics reporting. A key names the event, and the Chinese
 * label strings mark where it happened: home page versus series aggregation, article versus post,
 * and detail versus list.
 */
package cn.com.fentara.android.common.config;

/**
 * 魔方统计事件
 */
public class MofangEvent {


    /**
     * 公用事件
     */
    public static final String HOME_POSTS_ENTRY = "information_topic_entry";

    /**
     * Label values that go with HOME_POSTS_ENTRY to mark which entry point produced the event.
     */
    public static final String HOME_POSTS_ENTRY_LABEL = "首页";

    public static final String MIXED_POSTS_ENTRY_LABEL = "车系聚合"; //车系聚合帖子入口

    //列表顶踩 事件统计

    /**
     * 顶踩事件key
     */
    public static final String UP_DOWN_KEY = "up_down";

    /**
     * 顶踩事件名字
     */
    public static final String UP_DOWN_EVENT_NAME = "列表顶踩统计";
    /**
     * 文章-终端
     */
    public static final String UP_DOWN_ARTICLE_LABEL = "文章顶踩数_终端";
    /**
     * 文章-列表
     */
    public static final String UP_DOWN_ARTICLE_LIST_LABEL = "文章顶踩数_列表";

    /**
     * 帖子-终端&列表
     */
    public static final String UP_DOWN_POSTS_LABEL = "帖子顶踩数_终端";

    /**
     * List counterpart of UP_DOWN_POSTS_LABEL above.
     */
    public static final String UP_DOWN_POSTS_LIST_LABEL = "帖子顶踩数_列表";
    /**
     * 图集-列表
     */
    public static final String UP_DOWN_PHOTO_LABEL = "图集顶踩数_列表";
}
