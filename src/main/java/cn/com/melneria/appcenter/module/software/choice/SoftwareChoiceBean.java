package cn.com.melneria.appcenter.module.software.choice;

import cn.com.melneria.appcenter.module.download.AppInfoBean;
import cn.com.melneria.appcenter.module.recommend.RecommendHomeBean;

import java.util.List;

/**
 * The app or game "choice" page (APP_HOME / GAME_HOME). The paging fields sit on this top-level
 * bean; load-more appends to data.recommend and moves them on.
 */
public class SoftwareChoiceBean {
    private int pageNo;
    private int pageSize;
    private int totalPage;
    private DataEntity data;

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

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private List<FocusEntity> focus;
        private List<LabelRecommendEntity> label_recommend;
        private List<EditorRecommendEntity> editor_recommend;
        private List<RecommendEntity> recommend;
        private List<TopicRecommendEntity> topic_recommend;

        public List<FocusEntity> getFocus() {
            return focus;
        }

        public List<LabelRecommendEntity> getLabel_recommend() {
            return label_recommend;
        }

        public List<EditorRecommendEntity> getEditor_recommend() {
            return editor_recommend;
        }

        public List<RecommendEntity> getRecommend() {
            return recommend;
        }

        public List<TopicRecommendEntity> getTopic_recommend() {
            return topic_recommend;
        }

        /**
         * A banner page; id is the app's masterId.
         */
        public static class FocusEntity extends RecommendHomeBean.FocusBean {
        }

        /**
         * A label shortcut, opening the label's app list.
         */
        public static class LabelRecommendEntity {
            private int labelId;
            private String labelName;
            private String icon;

            public int getLabelId() {
                return labelId;
            }

            public String getLabelName() {
                return labelName;
            }

            public String getIcon() {
                return icon;
            }
        }

        /**
         * An editor pick.
         */
        public static class EditorRecommendEntity extends AppInfoBean {
        }

        /**
         * A row of the recommended list.
         */
        public static class RecommendEntity extends AppInfoBean {
        }

        /**
         * A topic banner.
         */
        public static class TopicRecommendEntity extends RecommendHomeBean.TopicRecommendBean {
        }
    }
}
