package cn.com.melneria.appcenter.module.topic;

import cn.com.melneria.appcenter.module.download.AppInfoBean;

import java.util.List;

/**
 * A page of a special topic (RECOMMET_SPECIAL_TOPIC): its banner, text and apps. code 400 means
 * there is no further page.
 */
public class SpecialTopicBean {
    private int code;
    private DataEntity data;

    public int getCode() {
        return code;
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private String title;
        private String image;
        private String description;
        private int pageNo;
        private int totalPage;
        private List<RecommendEntity> recommend;

        public String getTitle() {
            return title;
        }

        public String getImage() {
            return image;
        }

        public String getDescription() {
            return description;
        }

        public int getPageNo() {
            return pageNo;
        }

        public void setPageNo(int pageNo) {
            this.pageNo = pageNo;
        }

        public int getTotalPage() {
            return totalPage;
        }

        public void setTotalPage(int totalPage) {
            this.totalPage = totalPage;
        }

        public List<RecommendEntity> getRecommend() {
            return recommend;
        }

        public static class RecommendEntity extends AppInfoBean {
        }
    }
}
