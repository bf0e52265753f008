package cn.com.melneria.appcenter.module.channel;

import cn.com.melneria.appcenter.module.download.core.StatusBean;

import java.util.List;

/**
 * A page of a channel's app list (APPLY_GAME_CATEGORYS_LIST_URL). The last page is reached when
 * pageNo equals pageCount.
 */
public class ChannelBean {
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
     * An app of the channel (or a found app, with its intro). Its title and image are the app name
     * and icon the download task is built with.
     */
    public static class DataEntity extends StatusBean {
        private String title;
        private String image;
        private String intro;
        private int downLoad;
        private float score;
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

        public float getScore() {
            return score;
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
