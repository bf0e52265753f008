package cn.com.melneria.appcenter.module.featured;

import cn.com.melneria.appcenter.module.download.AppInfoBean;

import java.util.List;

/**
 * A page of the featured apps (RECOMMET_FEATURED).
 */
public class FeaturedBean {
    private DataEntity data;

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

        public List<RsListEntity> getRsList() {
            return rsList;
        }

        public static class RsListEntity extends AppInfoBean {
            private ChannelEntity channel;

            public ChannelEntity getChannel() {
                return channel;
            }

            public static class ChannelEntity {
                private String name;

                public String getName() {
                    return name;
                }
            }
        }
    }
}
