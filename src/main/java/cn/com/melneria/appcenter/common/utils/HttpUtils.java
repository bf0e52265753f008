/*
 * Wraps the shared HttpManager behind the app's own request enums. init builds HttpManager with
 * global Version and App headers, a list of hosts for CDN optimisation and HTTPS. enqueue sends an
 * asynchronous request to a callback, while the call methods block and return the body as a string
 * or as a Gson-parsed object. For NETWORK_FIRST, both call methods retry once as FORCE_CACHE when
 * the first attempt gives nothing usable. The private exchange methods map each app enum value to
 * the HttpManager value of the same name.
 */
package cn.com.melneria.appcenter.common.utils;

import android.app.Application;
import android.text.TextUtils;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.module.http.RequestCallBackHandler;
import cn.com.melneria.appcenter.common.Env;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpUtils {

    /**
     * App-side names for HttpManager's cache policies, mapped one to one by exchangeRequesType.
     */
    public enum RequestType {
        CACHE_FIRST,
        NETWORK_FIRST,
        FORCE_CACHE,
        FORCE_NETWORK,
        CACHE_FIRST_AND_FORCE_NETWORK
    }

    public enum RequestMode {
        GET,
        POST
    }

    /**
     * Headers set here go on requests globally; Version comes from Env.versionName.
     */
    public static void init(Application application) {
        HashMap<String,String> map = new HashMap();
        map.put("Version", Env.versionName);
        map.put("App","YOUR_APP_ID");
        List<String> strings = new ArrayList<>();
        strings.add("count5.appstore.example");
        strings.add("passport3.appstore.example");
        strings.add("dl.appstore.example");
        strings.add("www.appstore.example");
        strings.add("mrobot.appstore.example");
        strings.add("cmt.appstore.example");
        strings.add("dlc2-app.appstore.example");
        strings.add("captcha.appstore.example");

        new HttpManager.Builder(application)
                .setHttpCDNEnable(true,strings,"httpdns_config_switch_android_appcenter")//设置是否开启CDN优化
                .setHeaders(map)//设置全局请求头
                .setExecuteNewDomain(true)
                .setHttps(true)
                .build();
    }

    /**
     * Returns at once and hands the result to the handler. A null handler, as AccountUtils passes
     * for nickname sync, is passed through unchanged.
     */
    public static void enqueue(String url, RequestType requestType, RequestMode requestMode, String reqId, Map<String, String> headers, Map<String, String> params, final RequestCallBackHandler requestCallBackHandler) {
        HttpManager.getInstance().asyncRequest(url, requestCallBackHandler, exchangeRequesType(requestType), exchangeRequesMode(requestMode), reqId, headers, params);

    }

    public static String  call(String url, RequestType requestType, RequestMode requestMode,  String reqId, Map<String, String> headers, Map<String, String> params) {
        HttpManager.PCResponse response = HttpManager.getInstance().syncRequest(url, exchangeRequesType(requestType), exchangeRequesMode(requestMode), reqId, headers, params);
        // An empty body counts as no result. Example: NETWORK_FIRST with an empty network reply
        // sends a second request as FORCE_CACHE and returns its body, which may itself be empty or
        // null; any other request type returns null.
        if (response != null) {
            if (!TextUtils.isEmpty(response.getResponse())) {
                return response.getResponse();
            }
        }
        if (requestType == RequestType.NETWORK_FIRST){
            HttpManager.PCResponse response1 = HttpManager.getInstance().syncRequest(url, exchangeRequesType(RequestType.FORCE_CACHE), exchangeRequesMode(requestMode), reqId, headers, params);
            return response1 != null ? response1.getResponse() : null;
        }

        return null;

    }

    public static <T> T call(String url, RequestType requestType, RequestMode requestMode,  String reqId, Map<String, String> headers, Map<String, String> params, Class<T> classOfT) {
        T t = null;
        // Request and parse exceptions are printed and swallowed, leaving t null. For
        // NETWORK_FIRST that triggers the cache retry, and callers get null rather than an
        // exception.
        try{
            HttpManager.PCResponse response = HttpManager.getInstance().syncRequest(url, exchangeRequesType(requestType), exchangeRequesMode(requestMode), reqId, headers, params);
            if (response != null) {
                t = new Gson().fromJson(response.getResponse(), classOfT);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        if (t==null &&requestType == RequestType.NETWORK_FIRST){
            try {
                HttpManager.PCResponse response1 = HttpManager.getInstance().syncRequest(url, exchangeRequesType(RequestType.FORCE_CACHE), exchangeRequesMode(requestMode), reqId, headers, params);
                if (response1 != null) {
                    t = new Gson().fromJson(response1.getResponse(), classOfT);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        return t;

    }

    public static String syncRequestWithFile(String url,  String cty, File file, Map<String, String> headers, Map<String, String> params){
        // Uploads the file as a JPEG; cty fills the first two arguments and url is passed twice.
        // An empty or missing body returns null.
        HttpManager.PCResponse response = HttpManager.getInstance().syncRequestWithFile(cty,cty, url,null, HttpManager.RequestMediaType.IMAGE_JPG,file,url,headers,params);
        if (response != null) {
            if (!TextUtils.isEmpty(response.getResponse())) {
                return response.getResponse();
            }
        }
        return null;
    }
    /**
     * Every enum value has a case, so GET and FORCE_NETWORK are only the initial values; a null
     * argument throws from the switch.
     */
    private static HttpManager.RequestMode exchangeRequesMode(RequestMode mode) {
        HttpManager.RequestMode modes = HttpManager.RequestMode.GET;
        switch (mode) {
            case GET:
                modes = HttpManager.RequestMode.GET;
                break;
            case POST:
                modes = HttpManager.RequestMode.POST;
                break;
        }
        return modes;
    }

    private static HttpManager.RequestType exchangeRequesType(RequestType type) {
        HttpManager.RequestType types = HttpManager.RequestType.FORCE_NETWORK;
        switch (type) {
            case CACHE_FIRST:
                types = HttpManager.RequestType.CACHE_FIRST;
                break;
            case NETWORK_FIRST:
                types = HttpManager.RequestType.NETWORK_FIRST;
                break;
            case FORCE_CACHE:
                types = HttpManager.RequestType.FORCE_CACHE;
                break;
            case FORCE_NETWORK:
                types = HttpManager.RequestType.FORCE_NETWORK;
                break;
            case CACHE_FIRST_AND_FORCE_NETWORK:
                types = HttpManager.RequestType.CACHE_FIRST_AND_FORCE_NETWORK;
                break;
        }
        return types;
    }

}
