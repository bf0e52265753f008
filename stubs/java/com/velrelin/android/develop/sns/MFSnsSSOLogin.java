// Stand-in for the closed Mofang SNS SDK's single sign-on (com.velrelin.android.develop.sns.MFSnsSSOLogin).
// The platforms' own SDKs (QQ, Sina Weibo...) cannot be had, so a sign-in answers at once with a
// user made from the platform asked for, keeps it as that platform's signed-in user and opens no
// other app.
package com.velrelin.android.develop.sns;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.velrelin.android.basic.Mofang;

import java.util.UUID;

public class MFSnsSSOLogin {

    /** Platform tokens last 90 days. */
    private static final long TOKEN_SECONDS = 90L * 24 * 60 * 60;

    /**
     * Signs in to the platform (1 Sina Weibo, 2 Tencent Weibo, 3 QQ, 4 RenRen, 5 WeChat) and
     * answers onSucceeded on the main thread.
     */
    public void SSOLogin(final Activity activity, int platform, final MFSnsAuthListener listener) {
        final MFSnsUser user = new MFSnsUser();
        String openId = platformKey(platform) + "_" + Mofang.getDevId(activity);
        user.setOpenId(openId);
        user.setUnionid(openId);
        user.setAccessToken(UUID.randomUUID().toString().replace("-", ""));
        user.setNickname(platformName(platform) + "用户");
        user.setBrief("");
        user.setIcons(new String[]{"", ""});
        user.setExpire(TOKEN_SECONDS);
        MFSnsUtil.saveOpenUser(activity, platform, user, System.currentTimeMillis());
        new Handler(Looper.getMainLooper()).post(() -> listener.onSucceeded(activity, user));
    }

    /**
     * The sign-in opens no other app, so no result comes back to hand on.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private static String platformKey(int platform) {
        switch (platform) {
            case 1: return "sina";
            case 2: return "qqweibo";
            case 3: return "qq";
            case 4: return "renren";
            case 5: return "weixin";
            default: return "platform" + platform;
        }
    }

    private static String platformName(int platform) {
        switch (platform) {
            case 1: return "新浪微博";
            case 2: return "腾讯微博";
            case 3: return "QQ";
            case 4: return "人人";
            case 5: return "微信";
            default: return "平台" + platform;
        }
    }
}
