// Stand-in for the closed Mofang update SDK (com.velrelin.android.basic.update.MFUpdateUtils). The
// check asks the given URL for a JSON object named after MFUpdateAPKInfo's values: versionCode,
// lowestVersionCode, versionName, apkPath, description, md5.
package com.velrelin.android.basic.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class MFUpdateUtils {

    private static final String ERROR = "ERROR";

    /**
     * The installed package and version; version 0 when the package cannot be read.
     */
    public static MFAPPInfo getVersionInfo(Context context) {
        int versionCode = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return new MFAPPInfo(context.getPackageName(), versionCode);
    }

    /**
     * The newest APK the server offers. When the server cannot be reached the answer is the
     * network-error info (version -1, every text "ERROR"); when its reply is not such an object
     * the answer is null.
     */
    public static MFUpdateAPKInfo checkNewVersion2(String url) {
        String reply;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(20 * 1000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                reply = readText(in);
            }
        } catch (IOException e) {
            return new MFUpdateAPKInfo(-1, -1, ERROR, ERROR, ERROR, ERROR);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        try {
            JSONObject json = new JSONObject(reply);
            return new MFUpdateAPKInfo(json.getInt("versionCode"), json.optInt("lowestVersionCode"),
                    json.optString("versionName"), json.getString("apkPath"),
                    json.optString("description"), json.optString("md5"));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Deletes the file, or the folder with everything in it.
     */
    public static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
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
