package cn.com.melneria.appcenter.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.WebView;

import cn.com.melneria.appcenter.module.terminal.master.MasterTerminalActivity;
import cn.com.melneria.appcenter.module.terminal.webview.WebViewActivity;
import cn.com.melneria.appcenter.module.topic.SpecialTopicActivity;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * URI Helper，便于通过URI打开相应的Actitity
 *
 */
public class URIUtils {
    private final static String TAG = "URIUtils";

    /**
     * Static and shared by every call; it is empty until init runs, so before then no link counts
     * as known.
     */
    private static Map<String, URIInfo> uriMap = new HashMap<String, URIUtils.URIInfo>();
    public static Class<?> FullScreenClass = WebViewActivity.class;

    public final static String URI_URL = "uri_url";
    public final static String URI_NAME = "uriProtoName";
    public final static String URI_ID = "id";
    public final static String URI_JSON = "jsonobject";
    public final static String URI_AUTOLOAD = "isAutoLoad";
    public final static String URI_COMMENT = "toComment";
    public final static String URI_COUNTID = "counterId";
    /**
     * These host names match the keys that init registers.
     */
    public final static String APP = "app-detial";
    public final static String SPECIAL = "special-detial";
    // 询价
    public final static String QUERY_PRICE = "auto-ask-price";
    public final static String COUNTER_KEY = "counterIdForAndroid";

    /**
     * URI配置
     */
    public static void init(String paraScheme) {
        uriMap = new HashMap<String, URIInfo>();
        // 应用详情
        uriMap.put(paraScheme + "://app-detial/", new URIInfo("应用详情", MasterTerminalActivity.class));
        // 专题详情
        uriMap.put(paraScheme + "://special-detial/", new URIInfo("专题详情", SpecialTopicActivity.class));
    }

    public static void addSchema(String key, URIInfo aURIInfo) {
        uriMap.put(key, aURIInfo);
    }

    /**
     * 根据URL协议进行相应的页面转向，已知的URI协议打开相应的Actitity，http://协议通过WebView或浏览器打开相应的URL
     *
     * @param activity
     * @param webView
     * @param url  协议地址
     * @return 是否已处理
     */
    public static boolean dispatchByUrl(Activity activity, WebView webView, String url) {
        // Same as the four-argument form with a counter id of 0.
        return dispatchByUrl(activity, webView, url, 0);
    }

    public static boolean dispatchByUrl(Activity activity, WebView webView, String url, int counterId) {
        if (url != null && !"".equals(url)) {
            if (hasURI(url) && url.indexOf("?") > -1) {//带参数的uri跳转
                // With a query, the parsed pairs are passed and the counter id is dropped;
                // getIntent receives 0.
                gotoURI(url, activity, parseUriParam(url));
                return true;
            } else if (hasURI(url)) {//不带参数的跳转
                gotoURI(url, activity, counterId);
                return true;
            } else if (url.startsWith("http://")
                    && (url.toLowerCase().endsWith(".mp4") || url.toLowerCase().endsWith(".3gp"))) {
                Intent videoIt = new Intent(activity, FullScreenClass);
                videoIt.putExtra(URI_URL, url);

                IntentUtils.startActivity(activity, videoIt);
                return true;
            } else if (url.startsWith("http://") && url.toLowerCase().indexOf("mopentype=browserdirectlyopen") > -1) {
                Uri uri = Uri.parse(url);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                // Opens the link outside the app with ACTION_VIEW, bypassing IntentUtils.
                activity.startActivity(it);
                return true;
            } else if (url.startsWith("http://") && webView != null) {
                webView.loadUrl(url);
                return true;
            } else if (url.startsWith("http://")) {
                Intent urlIt = new Intent(activity, FullScreenClass);
                urlIt.putExtra(URI_URL, url);

                IntentUtils.startActivity(activity, urlIt);
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否为已知的URI格式
     *
     * @param url
     * @return
     */
    public static boolean hasURI(String url) {
        if (uriMap != null)
            return uriMap.containsKey(parseURIKey(url));
        else
            return false;
    }

    /**
     * 获取URI名称
     *
     * @param url
     * @return
     */
    public static String getURIName(String url) {
        URIInfo aURIInfo = uriMap.get(parseURIKey(url));
        if (aURIInfo != null)
            return aURIInfo.getName();
        else
            return null;
    }

    /**
     * 获取协议名称
     *
     * @param url
     * @return
     */
    public static String getProtocolName(String url) {
        if (url == null || "".equals(url))
            return null;
        String protoName = parseURIKey(url);
        int start = protoName.indexOf("//");
        int end = protoName.lastIndexOf("/");
        protoName = protoName.substring(start + 2, end);
        return protoName;
    }

    /**
     * 生成Intent对象
     *
     * @param url
     * @param context
     * @param urldata
     * @param counterId
     * @return
     */
    public static Intent getIntent(String url, Context context, MJsonObject urldata, int counterId) {
        // The url must match a registered key, so check hasURI first; otherwise the map lookup
        // yields null and the call fails with NullPointerException.
        Intent it = new Intent();
        Class cls = uriMap.get(parseURIKey(url)).getTargetActivity();
        it.setClass(context, cls);
        Bundle b = new Bundle();
        String id = parseURIID(url);
        b.putString(URI_ID, id);
        // The detail and topic screens read the id as the int "key", and the topic screen its feed
        // as "type" (the home page's topics when the link names none).
        if (id.matches("\\d{1,9}")) b.putInt("key", Integer.parseInt(id));
        String type = Uri.parse(url).getQueryParameter("type");
        b.putString("type", type != null ? type : "index");
        b.putString(URI_NAME, getProtocolName(url));
        b.putInt(URI_COUNTID, counterId);
        // Each flag is true only when its query parameter equals exactly "1".
        b.putBoolean(URI_AUTOLOAD, parseParam(url, "isAutoLoad"));
        b.putBoolean(URI_COMMENT, parseParam(url, "toComment"));
        if (urldata != null) {
            b.putParcelable(URI_JSON, urldata);

        }
        it.putExtras(b);
        // Set on every intent built here, including those started from dispatchByUrl.
        it.putExtra("pushMessage", true);
        return it;
    }

    public static Intent getIntent(String url, Context context) {
        return getIntent(url, context, null, 0);
    }

    private static void gotoURI(String url, Activity activity, int counterId) {
        //默认不带URL参数的URI跳转
        IntentUtils.startActivity(activity, getIntent(url, activity, null, counterId));
    }

    private static void gotoURI(String url, Activity activity, MJsonObject urldata) {
        //带URL参数的URI跳转
        IntentUtils.startActivity(activity, getIntent(url, activity, urldata, 0));
    }

    /**
     * 获取来自推送（或者其他APP）的跳转
     *
     * @param url
     * @param context
     * @return
     */
    public static Intent getArticleIntent(String url, Context context) {
        // Always attaches the parsed query pairs, unlike the plain getIntent overload.
        return getIntent(url, context, parseUriParam(url), 0);
    }

    /**
     * 解析URI中的参数key，value键值对
     *
     * @param url
     * @return
     */
    private static MJsonObject parseUriParam(String url) {
        // With no '?', indexOf gives -1, so the substring starts at 0 and the whole url is taken
        // as the query.
        String param = url.substring(url.indexOf("?") + 1, url.length());
        MJsonObject urldata = null;
        if (null != param && !"".equals(param)) {
            // Values are kept as raw text, not URL-decoded. Each pair is split on every '=', so
            // a=b=c stores a→"b"; a repeated name keeps its last value, and a name without '='
            // stores "". For example, "id=5&x" gives {id:"5", x:""}. A single pair without '='
            // leaves the result null.
            if (param.indexOf("&") > -1) {//如果有2组以上的参数
                String paramarr[] = param.split("&");
                if (null != paramarr && paramarr.length > 0) {
                    urldata = new MJsonObject();
                    for (int i = 0; i < paramarr.length; i++) {
                        String item[] = paramarr[i].split("=");
                        urldata.put(item[0], item.length > 1 ? item[1] : "");
                    }
                }
            } else if (param.indexOf("=") > -1) {
                urldata = new MJsonObject();
                String item[] = param.split("=");
                urldata.put(item[0], item.length > 1 ? item[1] : "");
            }

        }

        return urldata;
    }

    /**
     * 直接跳转
     *
     * @param url      应用内置协议跳转地址，如：scheme://app-detial/{id}
     * @param activity
     */
    public static void gotoArticle(String url, Activity activity) {
        // Builds the intent with the query pairs attached and starts it; the url must be a
        // registered link, as getIntent requires.
        IntentUtils.startActivity(activity, getArticleIntent(url, activity));
    }

    /**
     * 提取URI名称，即将ID过滤掉，仅保留外部协议名称
     *
     * @param url
     * @return
     */
    private static String parseURIKey(String url) {
        String key = "";
        if ((url == null) || "".equals(url))
            return key;
        // The query and everything after the last '/' before it (the id) are dropped, which leaves the map key.
        String path = url.indexOf("?") > -1 ? url.substring(0, url.indexOf("?")) : url;
        key = path.substring(0, path.lastIndexOf("/") + 1);
        return key;
    }

    /**
     * 提取参数ID
     *
     * @param url
     * @return
     */
    private static String parseURIID(String url) {
        String id;
        int start = url.lastIndexOf("/", url.indexOf("?") > -1 ? url.indexOf("?") : url.length()) + 1;
        if (url.indexOf("?") > -1)
            id = url.substring(start, url.indexOf("?"));
        else
            id = url.substring(start);
        return id;
    }

    /**
     * 解析URI地址，判断指定参数的值是否为"1"
     *
     * @param url
     * @param param 参数名称
     * @return
     */
    private static boolean parseParam(String url, String param) {
        boolean isOne = false;
        try {
            // java.net.URI rejects malformed text such as unescaped spaces; that exception is
            // logged and the result stays false. getQuery returns the decoded query, whereas
            // parseUriParam keeps raw values.
            URI uri = new URI(url);
            if (uri.getQuery() != null) {
                String pairs[] = uri.getQuery().split("&");
                HashMap<String, String> queryMap = new HashMap<>();
                for (int i = 0; i < pairs.length; i++) {
                    String keyValue[] = pairs[i].split("=");
                    queryMap.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
                }
                // Example: ?isAutoLoad=1 gives true, while isAutoLoad=true or a missing parameter
                // gives false.
                isOne = queryMap.get(param) != null && queryMap.get(param).equals("1");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOne;
    }

    /**
     * 获取apk包名
     *
     * @param url
     * @return
     */
    public static String getApkPackage(String url) {

        String package_name = "";
        // Returns the value of the first query parameter, whatever its name: x?pkg=com.a&v=2 gives
        // "com.a". A null url, or one without '?', throws inside the try; the exception is logged
        // and the result is "".
        try {
            if (url.indexOf("&") == -1) {
                package_name = url.substring(url.indexOf("?"));
                package_name = package_name.substring(package_name.indexOf("=") + 1);

            } else {
                package_name = url.substring(url.indexOf("?"), url.indexOf("&"));
                package_name = package_name.substring(package_name.indexOf("=") + 1);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return package_name;
    }

    /**
     * Wraps a JSONObject so query pairs can travel in a Bundle: it is parcelled as its JSON text,
     * and CREATOR rebuilds it by parsing that text.
     */
    public static class MJsonObject implements Parcelable {
        private JSONObject jsonObj;

        public MJsonObject() {
            jsonObj = new JSONObject();
        }

        public MJsonObject(String jsonStr) {
            try {
                jsonObj = new JSONObject(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public void put(String key, String value) {
            try {
                jsonObj.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns null when the key is absent, after logging the JSONException.
         */
        public String getValue(String key) {
            try {
                return jsonObj.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public int describeContents() {
            // Returns 0 because no file descriptors are written.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Values added through put are strings, so they come back unchanged after the JSON
            // text round trip through the parcel.
            dest.writeString(jsonObj.toString());
        }
        @Override
        public String toString() {
            return jsonObj.toString();
        }

        public static final Parcelable.Creator<MJsonObject> CREATOR = new Parcelable.Creator<MJsonObject>() {
            public MJsonObject createFromParcel(Parcel in) {
                String str = in.readString();
                return new MJsonObject(str);
            }

            public MJsonObject[] newArray(int size) {
                return new MJsonObject[size];
            }
        };
    }

    /**
     * One registered link target: a display name, which getURIName returns, and the Activity class
     * that getIntent starts.
     */
    public static class URIInfo {
        /**
         * 协议名称
         */
        private String name;

        /**
         * 转向Activity
         */
        private Class targetActivity;

        public URIInfo(String name, Class targetActivity) {
            super();
            this.name = name;
            this.targetActivity = targetActivity;
        }

        public String getName() {
            return name;
        }

        public Class getTargetActivity() {
            return targetActivity;
        }

    }
}
