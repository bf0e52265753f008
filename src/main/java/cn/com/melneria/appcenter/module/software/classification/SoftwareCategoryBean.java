package cn.com.melneria.appcenter.module.software.classification;

import java.io.Serializable;
import java.util.List;

/**
 * The app or game categories (CATEGORY_APP). A category goes to ClassificationActivity as a
 * Serializable extra, so it and its labels are Serializable.
 */
public class SoftwareCategoryBean {
    private List<DataEntity> data;

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity implements Serializable {
        private int channelId;
        private String channelName;
        private String icon;
        private List<LabelEntity> label;

        public int getChannelId() {
            return channelId;
        }

        public String getChannelName() {
            return channelName;
        }

        public String getIcon() {
            return icon;
        }

        public List<LabelEntity> getLabel() {
            return label;
        }

        public static class LabelEntity implements Serializable {
            private int labelId;
            private String labelName;

            public int getLabelId() {
                return labelId;
            }

            public String getLabelName() {
                return labelName;
            }
        }
    }
}
