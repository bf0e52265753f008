package cn.com.melneria.appcenter.module.search;

import cn.com.melneria.appcenter.module.download.core.StatusBean;

import java.util.List;

/**
 * A page of search results (SEARCH_URL). The last page is reached when pageNo equals pageCount.
 */
public class SearchResultBean {
    private int pageNo;
    private int pageCount;
    private List<DataEntity> data;

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageCount() {
        return pageCount;
    }

    public List<DataEntity> getData() {
        return data;
    }

    /**
     * A found app. Its title and image are the app name and icon the download task is built with.
     */
    public static class DataEntity extends StatusBean {
        private String title;
        private String image;
        private String intro;
        private int downLoad;
        private String size;
        private int versionCode;

        public String getTitle() {
            return title;
        }

        public String getImage() {
            return image;
        }

        public String getIntro() {
            return intro;
        }

        public int getDownLoad() {
            return downLoad;
        }

        @Override
        public String getAppName() {
            return title;
        }

        @Override
        public String getLogo() {
            return image;
        }

        @Override
        public String getSize() {
            return size;
        }

        @Override
        public int getPackageCode() {
            return versionCode;
        }
    }
}
