package cn.com.melneria.appcenter.module.software.choice;

import java.util.List;

/**
 * A following page of the choice page (RECOMMET_HOME_SUB_URL, type=app or type=game).
 */
public class SoftwareChoiceSubBean {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private int pageNo;
        private int pageSize;
        private int totalPage;
        private List<SoftwareChoiceBean.DataEntity.RecommendEntity> rsList;

        public int getPageNo() {
            return pageNo;
        }

        public int getPageSize() {
            return pageSize;
        }

        public int getTotalPage() {
            return totalPage;
        }

        public List<SoftwareChoiceBean.DataEntity.RecommendEntity> getRsList() {
            return rsList;
        }
    }
}
