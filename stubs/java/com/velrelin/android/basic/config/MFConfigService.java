// Stand-in for the closed Mofang online-config SDK (com.velrelin.android.basic.config.MFConfigService).
// The online config server cannot be had, so the config is the one the app ships in
// assets/app.config (a JSON object of string values); without it the update fails.
package com.velrelin.android.basic.config;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MFConfigService {

    private static final String CONFIG_ASSET = "app.config";

    private static final MFConfigService instance = new MFConfigService();

    private OnReceiveJson onReceiveJson;

    public interface OnReceiveJson {
        void onReceive(String json);
    }

    private MFConfigService() {
    }

    public static MFConfigService getInstance() {
        return instance;
    }

    /**
     * Also given the raw JSON text of each config that is read.
     */
    public void setOnReceiveJSON(OnReceiveJson onReceiveJson) {
        this.onReceiveJson = onReceiveJson;
    }

    /**
     * Reads the shipped config and answers onReceived with its key/value pairs, or onFailed when it
     * is missing or is not a JSON object.
     */
    public void updateConfig(Context context, MFConfigListener listener) {
        String json;
        Map<String, String> config = new HashMap<>();
        try (InputStream in = context.getAssets().open(CONFIG_ASSET)) {
            json = readText(in);
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                config.put(key, object.optString(key));
            }
        } catch (IOException | JSONException e) {
            if (listener != null) {
                listener.onFailed(context);
            }
            return;
        }
        if (onReceiveJson != null) {
            onReceiveJson.onReceive(json);
        }
        if (listener != null) {
            listener.onReceived(context, config);
        }
    }

    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
