/*
 * Holds the result of one scan as nested data: a bean for one TYPE keeps named RubbishList groups
 * in a LinkedHashMap, and each group keeps RubbishItem entries. The bean's totals walk every
 * group, and each group's totals walk its items. Nothing is cached, so every total is recomputed
 * from the current item fields, and a change to an item's isCheck or size shows up on the next
 * call. The two enums supply the scan kind and the group kind, each with a display label and an
 * index.
 */
package cn.com.melneria.appcenter.module.clean.rubbishclean;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class RubbishCleanBean {

    public TYPE type;
    /**
     * Keyed by the group's PUBLIC_TYPE.name label, not by the enum, so lookups must use that same
     * label. Iteration follows insertion order, which fixes the order in which groups are walked.
     * LOG and QQ_LOG carry the same label, so they would share one slot if both were put into one
     * bean.
     */
    public LinkedHashMap<String,RubbishList> rubbishList;

    public RubbishCleanBean(TYPE type) {
        rubbishList = new LinkedHashMap<>();
        this.type = type;
    }

    public int getAllCount() {
        int allCount = 0;
        for (RubbishList list : rubbishList.values())
            allCount += list.getAllCount();
        return allCount;
    }

    public long getAllSize() {
        long allSize = 0;
        for (RubbishList list : rubbishList.values())
            allSize += list.getAllSize();
        return allSize;
    }

    public long getAllSelectedSize() {
        long size = 0;
        for (RubbishList list : rubbishList.values()) {
            size += list.getCheckedSize();
        }
        return size;
    }

    /**
     * Sums int counts into a long. An item counts when its own isCheck is true, whatever its
     * group's isCheck says.
     */
    public long getAllSelectedCount() {
        long count = 0;
        for (RubbishList list : rubbishList.values()) {
            count += list.getSelectedCount();
        }
        return count;
    }

    /**
     * 获取可见条目总数量
     */
    public int getAllVisibleCount() {
        // Groups whose visible flag is false add nothing; for example, groups of 3 and 5 items
        // with only the second visible give 5.
        int allCount = 0;
        for (RubbishList list : rubbishList.values()) {
            if (list.visible)
                allCount += list.getAllCount();
        }
        return allCount;
    }

    public static class RubbishList {
        public TYPE type;
        public PUBLIC_TYPE list_type;
        public boolean visible;
        /**
         * Kept apart from the items' own flags: setCheck changes only the items, and nothing here
         * keeps this flag in step with them.
         */
        public boolean isCheck;
        public List<RubbishItem> list;

        public RubbishList(TYPE type,PUBLIC_TYPE list_type) {
            list = new ArrayList<>();
            this.type = type;
            this.list_type = list_type;
        }

        public int getSelectedCount() {
            int count = 0;
            for (RubbishItem item : list) {
                if (item.isCheck)
                    count++;
            }
            return count;
        }

        public int getAllCount() {
            return list.size();
        }

        /**
         * 获取可见条目总数量
         */
        public int getAllVisibleCount() {
            return visible ? list.size() : 0;
        }

        public long getAllSize() {
            long allSize = 0;
            for (RubbishItem item : list)
                allSize += item.size;
            return allSize;
        }

        public long getCheckedSize() {
            long size = 0;
            for (RubbishItem item : list) {
                if (item.isCheck) {
                    size += item.size;
                }
            }
            return size;
        }

        public void setCheck(boolean check) {
            for (RubbishItem item : list) {
                item.isCheck = check;
            }
        }

        @Override
        protected RubbishList clone() {
            RubbishList rubbishList = new RubbishList(type,list_type);
            rubbishList.visible = visible;
            rubbishList.isCheck = isCheck;
            List<RubbishItem> itemList = new ArrayList<>();
            itemList.addAll(list);
            rubbishList.list = itemList;
            return rubbishList;
        }
    }

    public static class RubbishItem {
        public TYPE type;
        public PUBLIC_TYPE list_type;
        public String packageName,name,path;
        public long size;
        public Drawable icon;
        public boolean isCheck;

        public RubbishItem(TYPE type,PUBLIC_TYPE list_type) {
            this.type = type;
            this.list_type = list_type;
        }

        @Override
        public boolean equals(@Nullable Object obj) {
            if (obj == null) {
                return false;
            } else if (obj.getClass() != RubbishItem.class) {
                return false;
            } else {
                return this.path.equals(((RubbishItem) obj).path);
            }
        }
    }

    public enum TYPE {
        PUBLIC("垃圾清理",0),WECHAT("微信清理",1),QQ("QQ清理",2);

        public String name;
        public int index;

        TYPE(String name, int index) {
            this.name = name;
            this.index = index;
        }

        /**
         * Matches the display label exactly. Any label that matches none, including null, falls
         * back to PUBLIC.
         */
        public static TYPE getByName(String name) {
            for (TYPE type : values()) {
                if (type.name.equals(name))
                    return type;
            }
            return PUBLIC;
        }
    }

    public enum PUBLIC_TYPE {
        CACHE("缓存垃圾",0),AD("广告垃圾",1),TEMP("临时文件",2),LOG("日志文件",3),PKG("无用安装包",4)
        ,WC_LOG("运行日志",5),WC_DOWNLOAD_APK("下载的安装包",6)
        ,WC_PIC("图片缓存",7),WC_AD("广告缓存",8)
        ,QQ_SOURCE("资源文件",9)
        ,WC_DOWNLOAD("接收的文件",10)
        ,QQ_LOG("日志文件",11)
        ;

        public String name;
        public int index;

        PUBLIC_TYPE(String name, int index) {
            this.name = name;
            this.index = index;
        }
    }
}
