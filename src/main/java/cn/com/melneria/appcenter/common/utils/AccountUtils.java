/*
 * Keeps the logged-in account as one JSON string in app preferences, and calls account endpoints
 * with the session id sent as a cookie. saveAccount writes the JSON and getLoginAccount parses it
 * again on every call, so isLogin, getSessionId and getUserName always read the stored state.
 * loginOut clears it and posts LoginEvent(false). After a social login, asyncUploadUserInfo stores
 * the social profile and sends the nickname and avatar to the server; asyncGetUserInfo then reads
 * the server profile back, saves it and posts LoginEvent(true).
 */
package cn.com.melneria.appcenter.common.utils;

import android.content.Context;
import android.text.TextUtils;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.module.http.RequestCallBackHandler;
import cn.com.melneria.appcenter.common.Env;
import cn.com.melneria.appcenter.common.Events.LoginEvent;
import cn.com.melneria.appcenter.common.Interface;
import cn.com.melneria.appcenter.common.RxBus;

import com.velrelin.android.develop.sns.MFSnsUser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountUtils {
    private static final String ACCOUNT_PRE = "account_pre";
    private static final String ACCOUNT_KEY = "account_key";
    /**
     * Endpoint used by upLoadHead; asyncUploadUserInfo uses Interface.UPLOAD_HEAR_URL instead.
     */
    private static String upload_head_url = Interface.ACCOUNT_UPLOAD_HEAR_URL;

    /**
     * Login source codes stored in the account's type field.
     */
    public static final int PASSPORT = 1;
    public static final int SINA = 2;
    public static final int TENCENT = 3;
    public static final int WECHAT = 4;

    public static final String COOKIE_EXPIRED = "10000";

    /**
     * 退出登录
     *
     * @param context Context
     */
    public static boolean loginOut(Context context) {
        // Returns true whether or not an account was stored. LoginEvent(false) is posted only when
        // one existed, so listeners hear nothing when the user was already logged out.
        Account account = getLoginAccount(context);
        if (account == null) {
            return true;
        }
        PreferencesUtils.setPreferences(context, ACCOUNT_PRE, ACCOUNT_KEY, null);
        RxBus.get().post(new LoginEvent(false));
        return true;
    }

    /**
     * 得到目前登录的帐号
     *
     * @param context Context
     */
    public static Account getLoginAccount(Context context) {
        // Returns null for a null context, for no stored account (the empty-string default) and
        // for JSON that fails to parse. Fields missing from the JSON read back as empty strings or
        // 0.
        if (context == null) {
            return null;
        }
        String account = PreferencesUtils.getPreference(context, ACCOUNT_PRE, ACCOUNT_KEY, "");
        try {
            if (!account.equals("")) {
                JSONObject jo = new JSONObject(account);
                Account rt = new Account();
                rt.setType(jo.optInt("type"));
                rt.setUsername(jo.optString("username"));
                rt.setPassword(jo.optString("password"));
                rt.setSessionId(jo.optString("sessionId"));
                // An empty display name falls back to the username, e.g.
                // {"username":"u1","displayName":""} gives display name u1.
                if (jo.optString("displayName").equals("")) {
                    rt.setDisplayName(jo.optString("username"));
                } else {
                    rt.setDisplayName(jo.optString("displayName"));
                }
                rt.setUserId(jo.optString("userId"));
                rt.setPhotoUrl(jo.optString("photoUrl"));
                rt.setDescription(jo.optString("description"));
                rt.setLoginTime(jo.optLong("loginTime"));
                rt.setDefaults(jo.optInt("defaults"));
                rt.setLevel(jo.optString("level"));
                rt.setMobile(jo.optString("mobile"));
                return rt;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 判断用户是否登录
     *
     * @param context Context
     */
    public static boolean isLogin(Context context) {
        Account account = getLoginAccount(context);
        // A stored account whose session id is empty counts as logged out.
        if (account == null || account.getSessionId().equals("")) {
            return false;
        }
        return true;
    }

    /**
     * 保存用户信息
     *
     * @param context Context
     */
    public static void saveAccount(Context context, Account account) {
        // Writes every field except password, so getLoginAccount reads the password back as empty.
        // loginTime is always the current time, not the account's own value.
        JSONObject jo = new JSONObject();
        try {
            jo.put("type", account.getType());
            jo.put("username", account.getUsername());
            jo.put("sessionId", account.getSessionId());
            jo.put("displayName", account.getDisplayName());
            jo.put("userId", account.getUserId());
            jo.put("photoUrl", account.getPhotoUrl());
            jo.put("description", account.getDescription());
            jo.put("loginTime", System.currentTimeMillis());
            jo.put("defaults", account.getDefaults());
            jo.put("level", account.getLevel());
            jo.put("mobile", account.getMobile());
            PreferencesUtils.setPreferences(context, ACCOUNT_PRE, ACCOUNT_KEY, jo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 单点登录的key
     *
     * @param context Context
     */
    public static String getSessionId(Context context) {
        Account account = getLoginAccount(context);
        if (account != null) {
            return account.getSessionId();
        } else {
            return null;
        }
    }

    public interface UploadHeadResult {
        public void done();
    }

    /**
     * 用sessionId创建帐号（不保存）
     *
     * @param sessionId 得到的SessionId
     */
    public static Account createAccount(Context context, MFSnsUser user, String username,
                                        String sessionId, String password, int type) {
        // Builds an unsaved account from the social profile. userId takes the username argument,
        // the avatar is icon index 1 (so icons needs at least two entries) and the password is
        // empty.
        Account account = new Account();
        account.setSessionId(sessionId);
        account.setUserId(username);
        account.setDisplayName(user.getNickname());
        account.setDescription(user.getBrief());
        account.setPhotoUrl(user.getIcons()[1]);
        account.setPassword("");
        account.setType(type);
        account.setLoginTime(System.currentTimeMillis());
        return account;
    }

    /**
     * 得到用户名
     *
     * @param context Context
     */
    public static String getUserName(Context context) {
        Account account = getLoginAccount(context);
        return account != null ? account.getDisplayName() : null;
    }

    /**
     * 上传头像
     *
     * @param context    Context
     * @param sessionId  sessionId
     * @param srcUrl     头像地址
     * @param uploadResult UploadHeadResult
     */
    public static void upLoadHead(Context context, String sessionId, String srcUrl, final UploadHeadResult uploadResult) {
        // The Cookie header is Env.COMMON_SESSION_ID followed by the id. done() is called on both
        // failure and response, so the caller only learns that the request finished, not whether
        // it succeeded; uploadResult must not be null.
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Cookie", Env.COMMON_SESSION_ID + sessionId);

        HashMap<String, String> params = new HashMap<>();
        params.put("srcURL", srcUrl);
        HttpUtils.enqueue(upload_head_url, HttpUtils.RequestType.FORCE_NETWORK,
                HttpUtils.RequestMode.POST, null, headers, params,
                new RequestCallBackHandler() {
                    @Override
                    public void onFailure(int statusCode, Exception error) {
                        uploadResult.done();
                    }

                    @Override
                    public void onResponse(Object result, HttpManager.PCResponse response) {
                        uploadResult.done();
                    }

                    @Override
                    public Object doInBackground(HttpManager.PCResponse response) {
                        return null;
                    }
                });

    }

    /**
     * 同步昵称到论坛
     */
    public static String syncNickname(String sessionId, String nickname) {
        // Blocking POST with FORCE_NETWORK, so there is no cache fallback; returns the response
        // body, or null when there is none.
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Cookie", Env.COMMON_SESSION_ID + sessionId);

        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("nickName", nickname);
        paramsMap.put("act", "save");

        return HttpUtils.call(Interface.SYNC_NICKNAME + "?resp_enc=UTF-8&req_enc=UTF-8",
                HttpUtils.RequestType.FORCE_NETWORK, HttpUtils.RequestMode.POST, null,
                headers, paramsMap);

    }

    /**
     * Requires a logged-in account, because the loaded account is changed without a null check.
     * Icon index 0 becomes the photo when it is present and non-empty; otherwise the stored photo
     * stays and an empty srcURL is sent. The local save happens before any request, so the new
     * nickname is stored even if the server calls fail.
     */
    public static void asyncUploadUserInfo(Context context, MFSnsUser user) {
        final Context appContext = context;
        final Account account = getLoginAccount(context);
        String url = "";
        if (user.getIcons() != null && user.getIcons().length > 0) {
            url = user.getIcons()[0];
            if (!TextUtils.isEmpty(url)) account.setPhotoUrl(url);
        }
        account.setDisplayName(user.getNickname());
        saveAccount(context, account);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Cookie", Env.COMMON_SESSION_ID + account.getSessionId());
        HashMap<String, String> nicknameParams = new HashMap<>();
        nicknameParams.put("nickName", user.getNickname());
        nicknameParams.put("act", "save");
        // Nickname sync has no callback, so its result is not observed and it may finish after the
        // avatar upload.
        HttpUtils.enqueue(Interface.SYNC_NICKNAME + "?resp_enc=UTF-8&req_enc=UTF-8",
                HttpUtils.RequestType.FORCE_NETWORK,
                HttpUtils.RequestMode.POST, null,
                headers, nicknameParams, null);

        HashMap<String, String> headParams = new HashMap<>();
        headParams.put("srcURL", url);
        // Whether the upload fails or succeeds, the server profile is fetched next, so the local
        // copy ends up with the server's values.
        HttpUtils.enqueue(Interface.UPLOAD_HEAR_URL, HttpUtils.RequestType.FORCE_NETWORK,
                HttpUtils.RequestMode.POST, null, headers,
                headParams, new RequestCallBackHandler() {
                    @Override
                    public void onFailure(int statusCode, Exception error) {
                        asyncGetUserInfo(appContext, account);
                    }

                    @Override
                    public void onResponse(Object result, HttpManager.PCResponse response) {
                        asyncGetUserInfo(appContext, account);
                    }

                    @Override
                    public Object doInBackground(HttpManager.PCResponse response) {
                        return null;
                    }
                });
    }

    /**
     * Overwrites the display name and photo with the server's nickname and image fields (empty if
     * missing), saves with a fresh loginTime, then posts LoginEvent(true). A null response or a
     * body that is not JSON leaves the stored account unchanged and posts nothing.
     */
    private static void asyncGetUserInfo(final Context context, final Account account) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Cookie", Env.COMMON_SESSION_ID + account.getSessionId());
        HttpUtils.enqueue(Interface.ACCOUNT_GET_USER_INFO_URL, HttpUtils.RequestType.FORCE_NETWORK,
                HttpUtils.RequestMode.GET, null,
                headers, null, new RequestCallBackHandler() {
                    @Override
                    public void onFailure(int statusCode, Exception error) {
                        error.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object result, HttpManager.PCResponse response) {
                        try {
                            if (response == null) return;
                            JSONObject jsonObject = new JSONObject(response.getResponse());
                            account.setDisplayName(jsonObject.optString("nickname"));
                            account.setPhotoUrl(jsonObject.optString("image"));
                            saveAccount(context, account);
                            RxBus.get().post(new LoginEvent(true));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public Object doInBackground(HttpManager.PCResponse response) {
                        return null;
                    }
                });
    }


    public interface LoginResult {
        public void onSuccess(Account account);

        public void onFailure(int statusCode, String message);
    }
}
