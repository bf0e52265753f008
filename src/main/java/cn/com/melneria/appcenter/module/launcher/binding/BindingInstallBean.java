package cn.com.melneria.appcenter.module.launcher.binding;

import java.util.List;

/**
 * 首次安装推荐的装机必备（BINDING_INSTALL_LIST）
 */
public class BindingInstallBean {
    private DataEntityX data;

    public DataEntityX getData() {
        return data;
    }

    public static class DataEntityX {
        private List<DataEntity> data;
        /**
         * 默认选中的 masterId
         */
        private List<Integer> bind_install_id;

        public List<DataEntity> getData() {
            return data;
        }

        public List<Integer> getBind_install_id() {
            return bind_install_id;
        }

        public static class DataEntity {
            private int masterId;
            private String appName;
            private String logo;

            public int getMasterId() {
                return masterId;
            }

            public String getAppName() {
                return appName;
            }

            public String getLogo() {
                return logo;
            }
        }
    }
}
