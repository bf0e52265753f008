package cn.com.melneria.appcenter.module.download;

import cn.com.melneria.appcenter.module.download.core.StatusBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用详情（APP_DETAIL_URL 的 data）。id 为 masterId，也是下载任务的 id；
 * 下载任务也把它存入下载数据库（info.app）。
 */
public class AppInfoBean extends StatusBean {
    private int versionCode;
    private String downLoadUrl;
    private String appName;
    private String logo;
    private String size;
    private int totalDown;
    private String discription;
    private int closed;
    private ArrayList<String> images;
    private List<EditorRecommendBean> editor_recommend;
    private List<FeaturedRecommendBean> featured_recommend;
    private List<HotLookBean> hot_look;
    private List<HotInstallBean> hot_install;
    private ChannelEntity channel;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    @Override
    public int getPackageCode() {
        return versionCode;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getDownLoadUrl() {
        return downLoadUrl;
    }

    public void setDownLoadUrl(String downLoadUrl) {
        this.downLoadUrl = downLoadUrl;
    }

    @Override
    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    @Override
    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    @Override
    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public int getTotalDown() {
        return totalDown;
    }

    public String getDiscription() {
        return discription;
    }

    /**
     * 1 = 已下架
     */
    public int getClosed() {
        return closed;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public List<EditorRecommendBean> getEditor_recommend() {
        return editor_recommend;
    }

    public List<FeaturedRecommendBean> getFeatured_recommend() {
        return featured_recommend;
    }

    public List<HotLookBean> getHot_look() {
        return hot_look;
    }

    public List<HotInstallBean> getHot_install() {
        return hot_install;
    }

    /** 列表中的应用所属的频道 */
    public ChannelEntity getChannel() {
        return channel;
    }

    /**
     * 推荐应用（小编推荐、精选推荐、大家还在看、热门安装共用的字段）
     */
    public static class RecommendAppBean extends StatusBean {
        private int masterId;
        private String logo;
        private String appName;
        private String size;
        private int versionCode;

        public int getMasterId() {
            return masterId;
        }

        @Override
        public int getPackageCode() {
            return versionCode;
        }

        @Override
        public String getLogo() {
            return logo;
        }

        @Override
        public String getAppName() {
            return appName;
        }

        @Override
        public String getSize() {
            return size;
        }
    }

    public static class EditorRecommendBean extends RecommendAppBean {
    }

    public static class FeaturedRecommendBean extends RecommendAppBean {
    }

    public static class HotLookBean extends RecommendAppBean {
    }

    public static class HotInstallBean extends RecommendAppBean {
        private ChannelEntity channel;

        public ChannelEntity getChannel() {
            return channel;
        }
    }

    /**
     * 应用所属的频道（分类）
     */
    public static class ChannelEntity {
        private int channelId;
        private String name;

        public int getChannelId() {
            return channelId;
        }

        public String getName() {
            return name;
        }
    }
}
