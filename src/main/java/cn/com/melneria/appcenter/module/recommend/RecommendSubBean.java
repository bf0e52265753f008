package cn.com.melneria.appcenter.module.recommend;

import java.util.List;

/**
 * A following page of the recommendation home (RECOMMET_HOME_SUB_URL, type=index).
 */
public class RecommendSubBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int pageNo;
        private int pageSize;
        private int totalPage;
        private List<RecommendHomeBean.RecommendBean> rsList;

        public int getPageNo() {
            return pageNo;
        }

        public int getPageSize() {
            return pageSize;
        }

        public int getTotalPage() {
            return totalPage;
        }

        public List<RecommendHomeBean.RecommendBean> getRsList() {
            return rsList;
        }
    }
}
