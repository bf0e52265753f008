// Stand-in for the closed Mofang SNS SDK's helpers (com.velrelin.android.develop.sns.MFSnsUtil).
// Signed-in users are kept in the preferences file "platforms" under "platform<N>", as JSON with
// the keys RenRenOauth writes. The platforms' web APIs (Weibo posting and following, RenRen user
// lookup) cannot be reached, so those calls answer with a failure.
package com.velrelin.android.develop.sns;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class MFSnsUtil {

    private static final String PLATFORMS = "platforms";
    private static final String PLATFORM_SELECTED = "platform_selected";
    private static final String UPLOAD_IMAGE = "uploadImage";
    private static final String UPLOAD_IMAGE_URL = "imageUrl";
    private static final String UPLOAD_IMAGE_FILE = "velrelin_share_image";
    /** Any answer but "mf_share_success" is a failed share. */
    private static final String SHARE_FAILED = "mf_share_failed";

    /**
     * True while the platform has a signed-in user whose token has not run out.
     */
    public static boolean isAuthorized(Context context, int platform) {
        JSONObject stored = readOpenUser(context, platform);
        if (stored == null) {
            return false;
        }
        long expiresIn = stored.optLong("expires_in");
        long loginTime = stored.optLong("login_time");
        return expiresIn <= 0 || loginTime + expiresIn * 1000 > System.currentTimeMillis();
    }

    /**
     * The platform's signed-in user, or null when there is none.
     */
    public static MFSnsUser getOpenUser(Context context, int platform) {
        JSONObject stored = readOpenUser(context, platform);
        if (stored == null) {
            return null;
        }
        MFSnsUser user = new MFSnsUser();
        user.setAccessToken(stored.optString("access_token"));
        user.setOpenId(stored.optString("openid"));
        user.setUnionid(stored.optString("unionid"));
        user.setNickname(stored.optString("nickname"));
        user.setBrief(stored.optString("brief"));
        user.setIcons(new String[]{stored.optString("icon_50"), stored.optString("icon_180")});
        user.setExpire(stored.optLong("expires_in"));
        return user;
    }

    /**
     * Forgets the platform's signed-in user; false when that could not be written.
     */
    public static boolean loginOut(Context context, int platform) {
        return context.getSharedPreferences(PLATFORMS, Context.MODE_PRIVATE).edit()
                .remove("platform" + platform).commit();
    }

    /**
     * Keeps whether the platform is chosen for sharing ("on" or "off").
     */
    public static void savePlatformSelected(Context context, int platform, String state) {
        context.getSharedPreferences(PLATFORM_SELECTED, Context.MODE_PRIVATE).edit()
                .putString("platform" + platform, state).commit();
    }

    /**
     * Following an account goes to Sina Weibo, which cannot be reached: the answer is Weibo's
     * error object without an "id".
     */
    public static String addAttentionSina(String accessToken, String screenName) {
        return "{\"error\":\"Sina Weibo cannot be reached\"}";
    }

    /**
     * Posts text to the Weibo platform, which cannot be reached here.
     */
    public static String upload(int platform, String text, String imagePath, String accessToken, String openId) {
        return SHARE_FAILED;
    }

    /**
     * Posts text and a picture to the Weibo platform, which cannot be reached here.
     */
    public static String uploadWithPic(int platform, String text, String accessToken, String openId, File image) {
        return SHARE_FAILED;
    }

    /**
     * RenRen's user id for the token; RenRen cannot be reached, so there is none.
     */
    public static String postUserId(String accessToken) {
        return null;
    }

    /**
     * RenRen's users for the token and id, as a JSON array; RenRen cannot be reached, so it is
     * empty.
     */
    public static String getRenRenUserMessage(String accessToken, String userId) {
        return "[]";
    }

    /**
     * The length as Weibo counts it: two half-width characters make one, rounded up.
     */
    public static int lengthOfQuanJiao(String text) {
        if (text == null) {
            return 0;
        }
        int halfWidths = 0;
        for (int i = 0; i < text.length(); i++) {
            halfWidths += text.charAt(i) < 0x100 ? 1 : 2;
        }
        return (halfWidths + 1) / 2;
    }

    /**
     * True when the image at the URL is the one in the share image cache.
     */
    public static boolean getCach(Context context, String url) {
        String cachedUrl = context.getSharedPreferences(UPLOAD_IMAGE, Context.MODE_PRIVATE).getString(UPLOAD_IMAGE_URL, "");
        return url != null && url.equals(cachedUrl) && new File(getCachUrl(context)).exists();
    }

    /**
     * The file of the share image cache, which holds one image.
     */
    public static String getCachUrl(Context context) {
        return new File(context.getCacheDir(), UPLOAD_IMAGE_FILE).getAbsolutePath();
    }

    /**
     * Downloads the image into the share image cache; the URL is remembered only when the whole
     * image arrived.
     */
    public static void saveImage(Context context, String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(20 * 1000);
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(getCachUrl(context))) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            context.getSharedPreferences(UPLOAD_IMAGE, Context.MODE_PRIVATE).edit()
                    .putString(UPLOAD_IMAGE_URL, url).commit();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Keeps the user as the platform's signed-in user; loginTime is in milliseconds.
     */
    static void saveOpenUser(Context context, int platform, MFSnsUser user, long loginTime) {
        String[] icons = user.getIcons();
        try {
            JSONObject stored = new JSONObject()
                    .put("access_token", user.getAccessToken())
                    .put("openid", user.getOpenId())
                    .put("unionid", user.getUnionid())
                    .put("nickname", user.getNickname())
                    .put("brief", user.getBrief())
                    .put("icon_50", icons != null && icons.length > 0 ? icons[0] : "")
                    .put("icon_180", icons != null && icons.length > 1 ? icons[1] : "")
                    .put("expires_in", user.getExpire())
                    .put("login_time", loginTime);
            context.getSharedPreferences(PLATFORMS, Context.MODE_PRIVATE).edit()
                    .putString("platform" + platform, stored.toString()).commit();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject readOpenUser(Context context, int platform) {
        String json = context.getSharedPreferences(PLATFORMS, Context.MODE_PRIVATE).getString("platform" + platform, null);
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }
}
