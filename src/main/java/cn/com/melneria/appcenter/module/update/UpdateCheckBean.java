package cn.com.melneria.appcenter.module.update;

import cn.com.melneria.appcenter.module.download.core.StatusBean;

import java.util.List;

/**
 * 升级检查结果（CHECK_UPDATE_URL），也以 JSON 存入 prefs updateJson
 */
public class UpdateCheckBean {
    private List<DataEntity> data;

    public List<DataEntity> getData() {
        return data;
    }

    /**
     * 可升级的应用；id 为 masterId
     */
    public static class DataEntity extends StatusBean {
        private String appName;
        private String logo;
        private String size;
        /**
         * 新版本号（versionName）
         */
        private String version;
        /**
         * 新版本的版本号（versionCode）
         */
        private int versionCode;
        /**
         * 更新说明（HTML，可含图片）
         */
        private String updateInfo;
        /**
         * 已安装的版本名，本地填写
         */
        private String oldVersionName;

        @Override
        public String getAppName() {
            return appName;
        }

        @Override
        public String getLogo() {
            return logo;
        }

        @Override
        public String getSize() {
            return size;
        }

        public String getVersion() {
            return version;
        }

        @Override
        public int getPackageCode() {
            return versionCode;
        }

        public String getUpdateInfo() {
            return updateInfo;
        }

        public String getOldVersionName() {
            return oldVersionName;
        }

        public void setOldVersionName(String oldVersionName) {
            this.oldVersionName = oldVersionName;
        }
    }
}
