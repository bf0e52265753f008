package cn.com.melneria.appcenter.module.channel.label;

import cn.com.melneria.appcenter.module.download.AppInfoBean;

import java.util.List;

/**
 * A page of a label's apps (LABEL_APP) or of a channel's hot apps (HOT_TOP). code 400 means there is
 * no further page.
 */
public class ChannelLabelBean {
    private int code;
    private DataEntity data;

    public int getCode() {
        return code;
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private int pageNo;
        private int totalPage;
        private List<RsListEntity> rsList;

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

        public List<RsListEntity> getRsList() {
            return rsList;
        }

        public static class RsListEntity extends AppInfoBean {
        }
    }
}
