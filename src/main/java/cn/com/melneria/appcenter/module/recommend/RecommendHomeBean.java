package cn.com.melneria.appcenter.module.recommend;

import cn.com.melneria.appcenter.module.download.AppInfoBean;

import java.util.List;

/**
 * The recommendation home page (the "data" member of RECOMMET_HOME_URL): banner, editor picks,
 * featured apps, recommended rows and topics. Load-more appends to the recommend list and moves the
 * paging fields on.
 */
public class RecommendHomeBean {
    private int pageNo;
    private int pageSize;
    private int totalPage;
    private List<FocusBean> focus;
    private List<EditorRecommendBean> editor_recommend;
    private List<FeaturedRecommendBean> featured_recommend;
    private List<RecommendBean> recommend;
    private List<TopicRecommendBean> topic_recommend;

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public List<FocusBean> getFocus() {
        return focus;
    }

    public List<EditorRecommendBean> getEditor_recommend() {
        return editor_recommend;
    }

    public List<FeaturedRecommendBean> getFeatured_recommend() {
        return featured_recommend;
    }

    public List<RecommendBean> getRecommend() {
        return recommend;
    }

    public List<TopicRecommendBean> getTopic_recommend() {
        return topic_recommend;
    }

    /**
     * A banner page; id is the app's masterId.
     */
    public static class FocusBean {
        private String id;
        private String image;

        public String getId() {
            return id;
        }

        public String getImage() {
            return image;
        }
    }

    /**
     * An editor pick.
     */
    public static class EditorRecommendBean extends AppInfoBean {
    }

    /**
     * A featured app. The list is also saved as JSON in prefs (featuredJson) for the management,
     * update and download manager screens.
     */
    public static class FeaturedRecommendBean extends AppInfoBean {
    }

    /**
     * A row of the recommended list.
     */
    public static class RecommendBean extends AppInfoBean {
    }

    /**
     * A topic banner.
     */
    public static class TopicRecommendBean {
        private String image;

        public String getImage() {
            return image;
        }
    }
}
