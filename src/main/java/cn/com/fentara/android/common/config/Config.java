/*
 * Static holder for app-wide configuration: SharedPreferences table names, integer counter ids,
 * and the key-to-string map loaded from the bundled or server config. setUrlConfigMap installs
 * that map and refreshes the market filter list from it. getUrl, getAdId and getOnlineMessage all
 * look keys up in that same map.
 */
package cn.com.fentara.android.common.config;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Config {

    /**
     * shareprefrences 表名
     */
    public static final String READ_HISTORY_TABLE = "read_history_data";

    /**
     * shareprefrences 表名
     */
    public static final String USER_FAVORITES_TABLE = "user_favorites_data";

    /**
     * shareprefrences 表名
     */
    public static final String USER_IGNORE_UPDATE_TABLE = "user_ignore_update_data";

    /**
     * shareprefrences 表名
     */
    public static final String UP_DOWN_TABLE = "up_down_data";

    /**
     * shareprefrences 表名
     */
    public static final String CHANNEL_TABLE = "channel_data";
    /**
     * shareprefrences 车系关注数据表名
     */
    public static final String CAR_SERIAL_SUBSCRIBE = "car_serial_subscribe_data";


    /**
     * 文章搜索次数
     */
    public static int COUNTER_ARTICLE_SEARCH;
    /**
     * Counter fields carry no initializer, so each reads 0 until code assigns it.
     */
    public static int COUNTER_LIBRARY;
    public static int COUNTER_FEATURE;
    public static int COUNTER_GALLERY;
    public static int COUNTER_BBS;
    public static int COUNTER_BBS_DIY;
    public static int COUNTER_BBS_PHOTOGRAPH;
    public static int COUNTER_BBS_PC;
    public static int COUNTER_BBS_PHONE;
    public static int COUNTER_BBS_USED;
    public static int COUNTER_HOME;
    public static int COUNTER_FOURM;

    public static int COUNTER_PERSONAL_CENTER;
    public static int COUNTER_PHOTO;

    public static int COUNTER_COMMENT;
    public static int COUNTER_MARKET;

    // 图库
    public static int COUNTER_CAR_SERIALS;
    public static int COUNTER_CAR_MODEL_PHOTOS;
    public static int COUNTER_CAR_MODEL;
    public static int COUNTER_CAR_MODEL_COMPARE;
    public static int COUNTER_CARSERIAL_MIXED;
    public static int COUNTER_CAR_SERIALS_PHOTOS;


    public static int COUNTER_PRODUCT_PAGE;//行车数据详情页埋点

    public static int COUNTER_POSTS;

    public static int BBS_AREA;
    public static int BBS_CAR_SERIES;
    public static int BBS_CAR_MULTIPLE;

    public static int CHANNEL_NEWS; // 频道新闻分类id


    /**
     * Null until setUrlConfigMap first runs. Each call replaces the map whole rather than merging
     * keys.
     */
    private static Map<String, String> urlConfigMap;

    public static Map<String, String> getUrlConfigMap() {
        return urlConfigMap;
    }

    /**
     * filtMarkets is recomputed at once so it follows the new map. A map without a usable
     * "market-filt" value leaves the previous list in place.
     */
    public static void setUrlConfigMap(Map<String, String> urlConfigMap) {
        Config.urlConfigMap = urlConfigMap;
        getFiltMarkets();
    }

    public static String getUrl(String key) {
        // A null map or a null or empty key gives "", while a key absent from the map gives null,
        // so callers can receive either.
        if (urlConfigMap != null && key != null && !key.equals("")) {
            return urlConfigMap.get(key);
        } else {
            return "";
        }
    }

    /**
     * 过滤的市场
     */
    public static List<String> filtMarkets;

    /**
     * Splits "market-filt" on commas without trimming: "a,b" gives [a, b] and "a, b" gives [a, "
     * b"]. A value of "," splits to an empty array, so the old list is kept. The list comes from
     * Arrays.asList and is therefore fixed-size.
     */
    public static List<String> getFiltMarkets() {
        if (urlConfigMap != null) {
            String s = urlConfigMap.get("market-filt");
            if (s != null && !"".equals(s)) {
                String[] markets = s.split(",");
                if (markets != null && markets.length > 0) {
                    filtMarkets = Arrays.asList(markets);
                }
            }
        }
        return filtMarkets;
    }

    /**
     * Same lookup and same return rules as getUrl, over the same map.
     */
    public static String getAdId(String key) {
        if (urlConfigMap != null && key != null && !key.equals("")) {
            return urlConfigMap.get(key);
        } else {
            return "";
        }
    }

    public static String getOnlineMessage(String key) {
        if (urlConfigMap != null && key != null && !key.equals("")) {
            return urlConfigMap.get(key);
        } else {
            return "";
        }
    }

}
