/*
 * Loads the key-to-URL configuration that Config serves to the rest of the app. The public entry
 * point parses a JSON object bundled in the assets as "app.config" into a string map and installs
 * it with Config.setUrlConfigMap. If opening or reading that asset throws, it falls back to asking
 * MFConfigService for the map, and that listener installs whatever the service delivers. Interface
 * copies its URL fields from Config once, when that class is first loaded, so this must run before
 * Interface is touched.
 */
package cn.com.fentara.android.browser.utils;

import android.content.Context;

import cn.com.fentara.android.common.config.Config;
import cn.com.fentara.common.android.utils.FileUtils;

import com.velrelin.android.basic.config.MFConfigListener;
import com.velrelin.android.basic.config.MFConfigService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateOnlineConfig {

    private static File innerJsonFile;

    /**
     * Entry point. It reads the bundled asset and reaches the server only through the fallback in
     * getUrlCfgsFromAssets.
     */
    public static void updateAppCfg(Context ctx) {
        getUrlCfgsFromAssets(ctx);
    }

    private static boolean getUrlCfgFromAppInnerFile(Context ctx) {
        boolean isOk = false;
        innerJsonFile = new File(ctx.getFilesDir().getPath() + "/" + "app.config");
        if (!innerJsonFile.exists()) {
            try {
                innerJsonFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                InputStream isInnerFile = new FileInputStream(innerJsonFile);
                if (isInnerFile != null) {
                    String resultString = FileUtils.readTextInputStream(isInnerFile);
                    if (resultString.equals("")) {
                        return isOk;
                    }
                    Map<String, String> keyUrlMap = jsonToMap(resultString);

                    // store the key value pairs here
                    Config.setUrlConfigMap(keyUrlMap);
                }
                isOk = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return isOk;
    }

    private static void updateAppInnerFile(final Context ctx) {

        final MFConfigService updateCfg = MFConfigService.getInstance();
        updateCfg.setOnReceiveJSON(new MFConfigService.OnReceiveJson() {

            @Override
            public void onReceive(String json) {
                // 每次更新设置server返回的json文本存于app缓存文件
                if (null != innerJsonFile && innerJsonFile.exists() && null != json) {
                    try {
                        FileUtils.writeTextFile(innerJsonFile, json);
                        InternalConfigUtil.saveStringToLocal(ctx, json, "updata.txt");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        updateConfig(ctx);
    }


    /**
     * 从app的assets目录的app.config来初始化url
     *
     * @param context
     */
    private static void getUrlCfgsFromAssets(Context context) {
        InputStream is = null;
        try {
            is = context.getAssets().open("app.config");
            // A missing asset makes open throw, so the catch below handles that case rather than
            // this null check.
            if (is != null) {
                String resultString = FileUtils.readTextInputStream(is);
                // jsonToMap returns null for empty or unparseable text without throwing, so such
                // content is installed as a null map and the catch below is not entered.
                Map<String, String> keyUrlMap = jsonToMap(resultString);

                // store the key value pairs here
                Config.setUrlConfigMap(keyUrlMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while opening or reading the asset triggers the server request. That
            // request replaces the map only if its listener's onReceived fires.
            updateConfig(context);
        } finally {
            // The stream is closed whether or not parsing succeeded; a failed close is only
            // logged.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Flattens a top-level JSON object into a string map. Null or empty input, or text that
     * JSONObject rejects (an array, for instance), yields null rather than an empty map. For
     * {"k":"v","n":2} it returns k→"v" and n→"2", because optString turns non-string values into
     * their text form; a nested object comes back as its JSON text.
     */
    private static Map<String, String> jsonToMap(String jsonContent) {
        Map<String, String> keyUrlMap = null;
        if (null != jsonContent && !jsonContent.equals("")) {

            JSONObject jObject = null;
            try {
                jObject = new JSONObject(jsonContent);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (null != jObject) {

                keyUrlMap = new HashMap<String, String>();

                // read key value pairs by jsonobject
                Iterator<String> iter = jObject.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    String value = null;
                    if (null != key) {
                        value = jObject.optString(key);
                    }
                    // Prevent store key-null value pairs
                    if (null != key && null != value) {
                        keyUrlMap.put(key, value);
                    }
                }
            }
        }
        return keyUrlMap;
    }

    /**
     * 从server获取url
     *
     * @param context
     */
    private static void updateConfig(Context context) {
        // Asks the singleton config service for the map. onReceived replaces Config's map whole
        // with what it delivers. onFailed and onChanged do nothing, so the current map, which may
        // be null, stays in place.
        MFConfigService cfg = MFConfigService.getInstance();

        cfg.updateConfig(context, new MFConfigListener() {
            @Override
            public void onReceived(Context arg0, Map<String, String> receiveMap) {
                // store the key value pairs here
                Config.setUrlConfigMap(receiveMap);
            }

            @Override
            public void onFailed(Context arg0) {
            }

            @Override
            public void onChanged(Context arg0, Map<String, String> receiveMap) {

            }
        });
    }
}
