/*
 * Routes a URL from a WebView or other caller to the right screen. Registered in-app URIs open
 * their mapped activity, and video or other http URLs open FullScreenClass or load in the given
 * WebView. Package and apk links go to installed apps or the system. Routes live in the static
 * uriMap, keyed by scheme and path up to the last '/'; init fills it and addSchema extends it.
 * getIntent builds the activity intent from the id, route name and query flags parsed out of the
 * URI, and dispatchByUrl tries its cases in a fixed order.
 */
package cn.com.fentara.android.browser.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import cn.com.fentara.android.browser.appdetail.AppDetailActivity;
import cn.com.melneria.appcenter.common.utils.URIUtils.MJsonObject;
import cn.com.fentara.android.browser.recomment.RecommendDetailsActivity;
import cn.com.fentara.android.common.activity.FullScreenActivity;
import cn.com.fentara.common.android.utils.AppUtils;
import cn.com.fentara.common.android.utils.Logs;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public class URIUtils {

    private static final String TAG = "URIUtils";

    public static final String COUNTER_KEY = "counterIdForAndroid";

    public static final String URI_ID = "id";
    public static final String URI_AUTOLOAD = "isAutoLoad";
    public static final String URI_NAME = "uriProtoName";
    public static final String URI_JSON = "jsonobject";
    public static final String URI_COUNTID = "counterId";
    public static final String URI_COMMENT = "toComment";
    public static final String URI_URL = "uri_url";

    public static final String APP = "app-detial";// 应用详情
    public static final String SPECIAL = "special-detial";// 专题详情

    public static final String QUERY_PRICE = "auto-ask-price";// 一口价报价，这个地址暂时不处理

    /**
     * Each key is the URI up to and including its last '/' before any query, as parseURIKey
     * produces; each value gives the route's name and target activity.
     */
    private static Map<String, URIInfo> uriMap = new HashMap<String, URIInfo>();// 全局URL表

    public static void init(String schema) {
        uriMap = new HashMap<String, URIInfo>();
        uriMap.put(schema + "://" + APP + "/", new URIInfo("应用详情", AppDetailActivity.class));// 应用详情
        uriMap.put(schema + "://" + SPECIAL + "/", new URIInfo("专题详情", RecommendDetailsActivity.class));// 专题详情
    }

    public static void addSchema(String pageSchema, URIInfo uriInfo) {
        // pageSchema must already be in key form, ending with '/' and without a query, or hasURI
        // never matches it.
        uriMap.put(pageSchema, uriInfo);
    }

    /*-----------------------------------------------------------调转页面统一入口----------------------------------------------------*/

    // 视频全屏播放
    public static Class<?> FullScreenClass = FullScreenActivity.class;

    /**
     * 调转外部网页
     *
     * @param activity 所在Activity
     * @param view 嵌套的webview
     * @param url url 地址
     * @return 该url是否命中
     */
    public static boolean dispatchByUrl(Activity activity, WebView view, String url) {
        // Uses count id 0.
        return dispatchByUrl(activity, view, url, 0);
    }

    /**
     * 调转外部网页
     *
     * @param activity 所在Activity
     * @param view 嵌套的webview
     * @param url url 地址
     * @param countId 计数id
     * @return 该url是否命中
     */
    public static boolean dispatchByUrl(Activity activity, WebView view, String url, int countId) {
        Logs.v(TAG, "url :" + url);
        // Starts true; only an empty URL, an uninstalled package with no handler, or an unmatched
        // URL sets it to false.
        boolean hitUrl = true;
        if (url != null && !"".equals(url)) {
            if (URIUtils.hasURI(url) && url.indexOf("?") > -1) {
                gotoURI(url, activity, URIUtils.parseUriParam(url));
            } else if (URIUtils.hasURI(url)) {
                // Reached only by registered URIs without '?', which receive countId.
                gotoURI(url, activity, countId);
            } else if (url.startsWith("http://")
                    && (url.toLowerCase().endsWith(".mp4") || url.toLowerCase().endsWith(".3gp"))) {
                // 处理全屏视频
                Intent intent = new Intent(activity, FullScreenClass);
                // Only http URLs ending in .mp4 or .3gp, checked case-insensitively, reach this
                // point; https URLs do not.
                intent.putExtra(URIUtils.URI_URL, url);
                IntentUtils.startActivity(activity, intent);
            } else if (url.startsWith("http://") && url.endsWith(".apk")) {
              // Here the .apk suffix is matched case-sensitively, and the URL goes to the system's
              // viewer.
              Uri uri = Uri.parse(url);
              Intent intent = new Intent(Intent.ACTION_VIEW, uri);
              activity.startActivity(intent);
            } else if (url.indexOf("pkg") != -1
                    && AppUtils.isExistApp(activity, URIUtils.getApkPackage(url))) {
                // "pkg" may appear anywhere in the URL, and the package name is the first query
                // value read by getApkPackage. If that package is this app, nothing is launched
                // but the URL still counts as handled.
                if (!AppUtils.isCurrentAppPackage(activity, URIUtils.getApkPackage(url))) {
                    AppUtils.startApp(activity, URIUtils.getApkPackage(url));
                }
            } else if (url.indexOf("pkg") != -1
                    && !AppUtils.isExistApp(activity, URIUtils.getApkPackage(url))) {
              // For a package that is not installed, the URL itself goes to ACTION_VIEW; if no
              // activity takes it, the URL counts as not handled.
              Uri uri = Uri.parse(url);
              Intent intent = new Intent(Intent.ACTION_VIEW, uri);
              try {
                  activity.startActivity(intent);
              } catch (ActivityNotFoundException e) {
                  hitUrl = false;
              }
            } else if (url.startsWith("http://")
                    && url.toLowerCase().indexOf("mopentype=browserdirectlyopen") > -1) {
              // A mopentype=browserdirectlyopen parameter, matched case-insensitively, sends the
              // URL to an outside app instead of the WebView.
              Uri uri = Uri.parse(url);
              Intent intent = new Intent(Intent.ACTION_VIEW, uri);
              activity.startActivity(intent);
            } else if (url.startsWith("http://") && view != null) {
                // Any other http URL stays in the given WebView; without a WebView, it opens in
                // FullScreenClass.
                view.loadUrl(url);
            } else if (url.startsWith("http://")) {
                Intent intent = new Intent(activity, FullScreenClass);
                intent.putExtra(URIUtils.URI_URL, url);
                IntentUtils.startActivity(activity, intent);
            } else {
                // Other schemes, such as https or unregistered custom URIs, are reported as not
                // handled so the caller can deal with them.
                hitUrl = false;
            }
        } else {
            hitUrl = false;
        }
        return hitUrl;
    }

    /**
     * Pairs a route's display name with the activity class that intents for that route target.
     */
    public static class URIInfo {
        private String name;
        private Class targetActivity;

        public URIInfo(String name, Class targetActivity) {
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

    /**
     * 判断uri是否在已有的列表当中
     *
     * @param uri
     * @return
     */
    public static boolean hasURI(String uri) {
        if (uriMap != null) {
            return uriMap.containsKey(parseURIKey(uri));
        } else {
            return false;
        }
    }

    /**
     * 查找Uri对应的名字
     *
     * @param uri
     * @return
     */
    public static String getURIName(String uri) {
        URIInfo info = uriMap.get(parseURIKey(uri));
        // Returns null for an unregistered URI.
        return info != null ? info.getName() : null;
    }

    /**
     * 获取uri的协议头
     *
     * @param uri
     * @return
     */
    public static String getProtocolName(String uri) {
        if (uri != null && !"".equals(uri)) {
            String uriKey = parseURIKey(uri);
            uri = uriKey.substring(uriKey.indexOf("//") + 2, uriKey.lastIndexOf("/"));
        } else {
            uri = null;
        }

        return uri;
    }

    /**
     * 自动识别Uri跳转
     *
     * @param uri         uri
     * @param context     调转的activity
     * @param jsonObject  参数
     * @param countId     计数id
     * @return
     */
    public static Intent getIntent(String uri, Context context, MJsonObject jsonObject, int countId) {

        Intent intent = new Intent();
        // Precondition: the URI must be registered, or get returns null and this line throws
        // NullPointerException. dispatchByUrl checks hasURI first, but getArticleIntent and
        // gotoArticle do not.
        intent.setClass(context, uriMap.get(parseURIKey(uri)).getTargetActivity());
        Logs.i(TAG, uriMap.get(parseURIKey(uri)).getTargetActivity() + "");

        Bundle b = new Bundle();
        b.putString(URIUtils.URI_ID, URIUtils.parseURIID(uri));
        b.putString(URIUtils.URI_NAME, URIUtils.getProtocolName(uri));
        b.putInt(URIUtils.URI_COUNTID, countId);
        // Each flag is true only when its query value is exactly "1".
        b.putBoolean(URIUtils.URI_AUTOLOAD, URIUtils.parseParam(uri, URI_AUTOLOAD));
        b.putBoolean(URIUtils.URI_COMMENT, URIUtils.parseParam(uri, URI_COMMENT));

        if (jsonObject != null) {
            b.putParcelable(URIUtils.URI_JSON, jsonObject);
        }
        intent.putExtras(b);
        // Added to every intent built here, whatever the caller.
        intent.putExtra("pushMessage", true);

        return intent;
    }

    /**
     * 获取Intent (计数id默认为0)
     *
     * @param uri
     * @param context
     * @return
     */
    public static Intent getIntent(String uri, Context context) {
        return getIntent(uri, context, null, 0);
    }

    /**
     * Both gotoURI overloads build through getIntent, so the same registration precondition
     * applies.
     */
    private static void gotoURI(String uri, Activity activity, int countId) {
        Intent intent = getIntent(uri, activity, null, countId);
        IntentUtils.startActivity(activity, intent);
    }

    private static void gotoURI(String uri, Activity activity, MJsonObject jsonObject) {
        Intent intent = getIntent(uri, activity, jsonObject, 0);
        IntentUtils.startActivity(activity, intent);
    }

    public static Intent getArticleIntent(String uri, Context context) {
        // Unlike getIntent(uri, context), passes the query parameters as the JSON extra.
        return getIntent(uri, context, parseUriParam(uri), 0);
    }

    private static MJsonObject parseUriParam(String url) {
        MJsonObject jsonObject = null;
        // Takes the text after the first '?'. With no '?', indexOf returns -1 and the whole URL is
        // used.
        String split = url.substring(url.indexOf("?") + 1, url.length());
        // Example: "a=1&b" gives {a: "1", b: ""}, while a lone "a" with neither '=' nor '&' gives
        // null. For "a=b=c" only "b" is kept as the value, and values are not URL-decoded.
        if (split != null && !"".equals(split)) {
            if (split.indexOf("&") > -1) {
                String[] params = split.split("&");
                if (params != null && params.length > 0) {
                    jsonObject = new MJsonObject();
                    for (int i = 0; i < params.length; i++) {
                        String[] objs = params[i].split("=");
                        jsonObject.put(objs[0], objs.length > 1 ? objs[1] : "");
                    }
                    return jsonObject;
                }
            } else if (split.indexOf("=") > -1) {
                jsonObject = new MJsonObject();
                String[] param = split.split("=");
                jsonObject.put(param[0], param.length > 1 ? param[1] : "");
            }
        }
        return jsonObject;
    }

    public static void gotoArticle(String uri, Activity activity) {
        Intent intent = getArticleIntent(uri, activity);
        IntentUtils.startActivity(activity, intent);
    }

    /**
     * 分拆uri的关键key值
     *
     * @param uri
     * @return 分拆后的key值，首部和最后的/
     */
    private static String parseURIKey(String uri) {
        if (uri == null || "".equals(uri)) {
            return "";
        }
        String path = uri.indexOf("?") > -1 ? uri.substring(0, uri.indexOf("?")) : uri;
        return path.substring(0, path.lastIndexOf("/") + 1);
    }

    /**
     * 分拆uri中的ID值
     *
     * @param uri
     * @return
     */
    private static String parseURIID(String uri) {
        if (uri.indexOf("?") > -1) {
            return uri.substring(uri.lastIndexOf("/", uri.indexOf("?")) + 1, uri.indexOf("?"));
        } else {
            return uri.substring(uri.lastIndexOf("/") + 1);
        }
    }

    /**
     * 分拆URI参数，返回所要的值
     *
     * @param uri
     * @param paramKey
     * @return
     */
    private static boolean parseParam(String uri, String paramKey) {
        try {
            // java.net.URI rejects illegal characters such as spaces. That rejection is caught
            // here and yields false.
            URI muri = new URI(uri);
            // getQuery returns the decoded query; with duplicate keys, the last one wins in the
            // map.
            if (muri != null && muri.getQuery() != null) {
                String[] t_pms = muri.getQuery().split("&");
                HashMap<String, String> params = new HashMap<String, String>();
                for (int i = 0; i < t_pms.length; i++) {
                    String[] keys = t_pms[i].split("=");
                    params.put(keys[0], keys.length > 1 ? keys[1] : "");
                }

                // Only the exact value "1" counts; "true", "01" or a missing key all give false.
                if (params.get(paramKey) != null && params.get(paramKey).equals("1")) {
                    return true;
                } else {
                    return false;
                }

            } else {
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * 获取APK包名
     *
     * @param uri
     * @return
     */
    public static String getApkPackage(String uri) {
        String apkPackage = "";
        try {
            // Reads the value of the first query parameter, whatever its name: "x?pkg=com.a&y=2"
            // gives "com.a". With no '?', substring(-1) throws, and the caught exception leaves ""
            // as the result.
            if (uri.indexOf("&") == -1) {
                apkPackage = uri.substring(uri.indexOf("?"));
                apkPackage = apkPackage.substring(apkPackage.indexOf("=") + 1);
            } else {
                apkPackage = uri.substring(uri.indexOf("?"), uri.indexOf("&"));
                apkPackage = apkPackage.substring(apkPackage.indexOf("=") + 1);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return apkPackage;
    }

}
