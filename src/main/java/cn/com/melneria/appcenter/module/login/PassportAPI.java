/*
 * Wraps the passport account service's HTTP endpoints as RxJava Observables, with one static
 * factory per operation: session check, SMS login, password login, one-key login, third-party bind
 * check and quick bind, mobile binding, and password recovery. Each factory does a blocking
 * request inside Observable.create, so nothing is sent until subscription, the request runs on the
 * subscribing thread, and it is sent again on every new subscription. Each parses the body as JSON
 * and emits one value on the success status; otherwise it calls onError with the server's text or
 * a fixed network-error text, and none calls onComplete. A session id obtained from a login result
 * is passed into later calls as a Cookie header, prefixed with Env.COMMON_SESSION_ID in some
 * methods and sent raw in others.
 */
package cn.com.melneria.appcenter.module.login;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.utils.operation.MD5Utils;
import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.Env;
import cn.com.melneria.appcenter.common.Interface;
import cn.com.melneria.appcenter.common.utils.Account;
import cn.com.melneria.appcenter.common.utils.AccountUtils;
import cn.com.melneria.appcenter.common.utils.HttpUtils;
import cn.com.melneria.appcenter.module.bind.OpenUser;
import cn.com.melneria.appcenter.module.bind.PhoneBindActivity;

import com.velrelin.android.basic.Mofang;
import com.velrelin.android.develop.sns.MFSnsUser;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stateless holder of static factories; calls share no fields, only the session ids that callers
 * pass between them.
 */
public class PassportAPI {

    /**
     * 校验session有效期
     *
     * @param sessionId                   PC用户验证session
     * @return
     */
    public static Observable<Long> checkSession(String sessionId) {
        return Observable.create(subscriber -> {
            // The session id is concatenated after Env.COMMON_SESSION_ID without URL encoding.
            String url = Interface.CHECK_SESSIONID_URL + "?" + Env.COMMON_SESSION_ID + sessionId;
            String result = HttpUtils.call(url, HttpUtils.RequestType.FORCE_NETWORK, HttpUtils.RequestMode.GET, url, null, null);
            if (result != null) {
                // A malformed body makes the JSONObject constructor throw; Observable.create in
                // RxJava 2 catches that and delivers it through onError.
                JSONObject jsonObject = new JSONObject(result);
                // If expiryAt is missing or not numeric, optLong falls back to the current time,
                // so the session reads as expiring now rather than failing.
                subscriber.onNext(jsonObject.optLong("expiryAt", System.currentTimeMillis()));
            } else {
                subscriber.onError(new Throwable("网络异常"));
            }
        });
    }
    /**
     * 快捷登录
     *
     * @param mobile   快捷登录---手机号
     * @param mobileVCode 快捷登录---验证码
     * @return
     */
    public static Observable<Account> fastLogin(String mobile, String mobileVCode) {
        return Observable.create(subscriber -> {
            Map<String, String> params = new HashMap<String, String>();
            params.put("mobile", mobile);
            params.put("mobileVCode", mobileVCode);
            // HttpManager is called directly here because the session id comes from the response
            // headers, which the PCResponse exposes.
            HttpManager.PCResponse syncRequest = HttpManager.getInstance().syncRequest(Interface.MOBILE_LOGIN, HttpManager.RequestType.FORCE_NETWORK, HttpManager.RequestMode.POST, null, null, params);
            if (syncRequest != null) {
                JSONObject jsonObject = new JSONObject(syncRequest.getResponse());
                // optInt returns 0 when status is absent, so such a body takes the success path.
                int status = jsonObject.optInt("status");
                String message = jsonObject.optString("message");
                if (status == 0) {
                    Map headers = syncRequest.getHeaders();
                    // Header key case depends on the HTTP stack, so the exact spelling is tried
                    // first and the lower-case one second.
                    List<String> cookieList = (List<String>) headers.get("Set-Cookie");
                    if (cookieList == null) cookieList = (List<String>) headers.get("set-cookie");
                    if (cookieList != null) {
                        // Only the first Set-Cookie value is used: the text before the first ';'
                        // keeps the name=value pair and drops attributes such as Path, then every
                        // occurrence of Env.COMMON_SESSION_ID is removed, leaving the bare id that
                        // getUserInfo and bindMobile re-prefix. An empty list makes get(0) throw,
                        // which ends in onError.
                        String cookie = cookieList.get(0).split(";")[0].replace(Env.COMMON_SESSION_ID, "");
                        String userId = jsonObject.optString("accountId");

                        Account account = new Account();
                        account.setSessionId(cookie);
                        account.setUserId(userId);
                        // No account type is set here, unlike pcLogin, which sets
                        // AccountUtils.PASSPORT.
                        account.setLoginTime(System.currentTimeMillis());
                        subscriber.onNext(account);
                    } else {
                        subscriber.onError(new Throwable(message));
                    }
                } else {
                    subscriber.onError(new Throwable(message));
                }
            } else {
                subscriber.onError(new Throwable("网络异常"));
            }
        });
    }
    /**
     *  根据sessionId获取用户信息
     * @param account
     * @return
     */
    public static Observable<Account> getUserInfo(Context context, Account account) {
        return Observable.create(subscriber -> {
            Map<String, String> headers = new HashMap<>();
            // The stored bare session id is turned back into a cookie by prefixing
            // Env.COMMON_SESSION_ID.
            headers.put("Cookie", Env.COMMON_SESSION_ID + account.getSessionId());
            // This overload deserializes straight into UserInfoBean; a null result is the only
            // failure case checked.
            UserInfoBean userInfoBean = HttpUtils.call(Interface.ACCOUNT_GET_USER_INFO_URL, HttpUtils.RequestType.FORCE_NETWORK, HttpUtils.RequestMode.GET, null, headers, null, UserInfoBean.class);
            if (userInfoBean != null) {
                // The passed Account is mutated in place, and that same instance is emitted below.
                account.setDisplayName(userInfoBean.getNickname());
                account.setPhotoUrl(userInfoBean.getImage());
                account.setMobile(userInfoBean.getMobile());
                // Saving happens before onNext, so anything that reads the stored account from a
                // subscriber already sees the nickname, image and mobile.
                AccountUtils.saveAccount(context,account);
                subscriber.onNext(account);
            } else {
                subscriber.onError(new Throwable("获取用户信息失败"));
            }
        });
    }
    /**
     * 检测第三方账号是否已经绑定
     *
     * @param context                     上下文
     * @param type                        第三方平台类型。2：新浪；3：腾讯QQ；4：微信。
     * @param mfSnsUser
     * @return
     */
    public static Observable<Account> checkBind(Context context, int type, final MFSnsUser mfSnsUser) {
        return Observable.create(subscriber -> {
            String typeParam = null;
            //获取相应的type
            if (type == AccountUtils.TENCENT) {
                typeParam = "qq_online_app";
            } else if (type == AccountUtils.SINA) {
                typeParam = "sina_online_android";
            } else if (type == AccountUtils.WECHAT) {
                typeParam = "weixin_online_app";
            }
            String url = Interface.ACCOUNT_CHECK_BING_URL + "?type=" + typeParam + "&resp_enc=utf-8";

            long expiresIn = mfSnsUser.getExpire();
            // An expiry with more than 10 digits is treated as milliseconds and turned into
            // seconds, e.g. 1234567890123 becomes 1234567890, while a 10-digit value is sent
            // unchanged.
            if (String.valueOf(mfSnsUser.getExpire()).length() > 10)
                expiresIn = expiresIn / 1000;
            Map<String, String> params = new HashMap<>();
            // Unlike quickBind, the open id is sent here for every platform, including WeChat.
            params.put("open_account_id",mfSnsUser.getOpenId());
            params.put("auto_login", "90");
            params.put("accessToken",mfSnsUser.getAccessToken());
            params.put("screen_name", mfSnsUser.getNickname());
            params.put("expiresIn", expiresIn+"");
            params.put("refreshToken", expiresIn+"");
            params.put("reExpiresIn", expiresIn+"");
            params.put("type", typeParam);

            String result = HttpUtils.call(url, HttpUtils.RequestType.FORCE_NETWORK, HttpUtils.RequestMode.POST, null, null, params);
            if (result != null) {
                JSONObject jsonObject = new JSONObject(result);
                int status = jsonObject.optInt("status");
                // Status 0 means the third-party account is already bound; the response fields
                // account, session and cmu go to AccountUtils.createAccount together with the
                // platform type.
                if (status == 0) {
                    //绑定成功 并且获取到了返回的用户数据。生成account
                    Account account = AccountUtils.createAccount(context, mfSnsUser, jsonObject.optString("account"), jsonObject.optString("session"), jsonObject.optString("cmu"), type);
                    subscriber.onNext(account);
                } else if (status == 1) {//未绑定
                    Intent intent = new Intent(context, PhoneBindActivity.class);
                    // OpenUser carries unionid, open id, token, nickname and icons, so
                    // PhoneBindActivity has what quickBind later needs.
                    OpenUser openUser = new OpenUser(mfSnsUser.getUnionid(),mfSnsUser.getOpenId(),mfSnsUser.getAccessToken(),mfSnsUser.getNickname(),mfSnsUser.getIcons());
                    intent.putExtra("user",openUser);
                    intent.putExtra("type",type);
                    context.startActivity(intent);
                    subscriber.onError(new Throwable(jsonObject.optString("desc")));
                } else {
                    subscriber.onError(new Throwable(jsonObject.optString("desc")));
                }
            } else {
                subscriber.onError(new Throwable("网络异常"));
            }
         });
    }


    /**
     * 先判断用户是否绑定手机号
     *
     * @param  cookie                     PC用户验证cookie
     * @return
     */
    public static Observable<Integer> isMobileBind( String cookie) {
        return Observable.create(subscriber -> {
            Map<String, String> headers = new HashMap<>();
            // The bare session id is turned into a cookie by prefixing Env.COMMON_SESSION_ID.
            headers.put("Cookie", Env.COMMON_SESSION_ID + cookie);
            Map<String, String> params = new HashMap<>();
            // The act parameter selects which check the endpoint runs.
            params.put("act", "isMobileConfirmed");
            String result = HttpUtils.call(Interface.MOBILE_BIND_NEW, HttpUtils.RequestType.FORCE_NETWORK, HttpUtils.RequestMode.POST, null, headers, params);
            if (result != null) {
                // The raw code is emitted uninterpreted, and a missing code arrives as 0; the
                // caller decides what each value means.
                subscriber.onNext(new JSONObject(result).optInt("code"));
            } else {
                subscriber.onError(new Throwable("网络异常"));
            }
        });
    }

    /**
     *  PC账号登录
     *
     * @param username
     * @param password
     * @param sessionId
     * @return
     */
    public static Observable<Account> pcLogin(String username, String password, String sessionId) {
        return Observable.create(subscriber -> {
            Map<String, String> headers = new HashMap<String, String>();
            Map<String, String> params = new HashMap<String, String>();
            // The Cookie header is added only for a non-empty sessionId; otherwise the request
            // goes without one.
            if (!TextUtils.isEmpty(sessionId) && !TextUtils.isEmpty(sessionId)) {
                // The session id is sent as the whole Cookie value with no prefix, so callers pass
                // a complete cookie string.
                headers.put("Cookie", sessionId);
            }

            params.put("username", username);
            params.put("password", password);
            params.put("auto_login", "10000");

            String result = HttpUtils.call(Interface.ACCOUNT_LONGIN_URL, HttpUtils.RequestType.FORCE_NETWORK, HttpUtils.RequestMode.POST, null, headers, params);
            if (result != null) {
                JSONObject jsonObject = new JSONObject(result);
                int status = jsonObject.optInt("status");
                if (status == 0) {
                    Account account = new Account();
                    // The session field is stored as returned and later used with methods that add
                    // the Env.COMMON_SESSION_ID prefix themselves.
                    account.setSessionId(jsonObject.optString("session"));
                    account.setUserId(jsonObject.optString("userId"));
                    account.setUsername(username);
                    account.setPassword(password);
                    account.setType(AccountUtils.PASSPORT);
                    account.setLoginTime(System.currentTimeMillis());
                    subscriber.onNext(account);
                } else if (status == 4) {
                    subscriber.onError(new Throwable("4"));
                } else {
                    subscriber.onError(new Throwable(jsonObject.optString("message")));
                }
            } else {
                subscriber.onError(new Throwable("网络异常"));
            }
        });
    }


    /**
     * 绑定手机号----发送验证码
     *
     * @param mobile     手机号
     * @param sessionId  PC用户验证session
     * @return
     */
    public static Observable<String> sendSMS(String mobile, String sessionId) {
        return Observable.create(subscriber -> {
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("referer", "login.jsp");
            // The cookie is sent raw here, whereas checkCaptcha on the same endpoint prefixes
            // Env.COMMON_SESSION_ID.
            headers.put("Cookie", sessionId);
            String yzUrl = "sendVerificationCode.jsp";
            long outTime = System.currentTimeMillis();
            // vCodeKey is the MD5 of the fixed page name followed by the millisecond timestamp,
            // e.g. digest2Str("sendVerificationCode.jsp1000") for time 1000. The same outTime is
            // also sent as VCodeTime, so both must come from one read.
            String md5 = MD5Utils.digest2Str(yzUrl + outTime);
            Map<String, String> params = new HashMap<String, String>();
            params.put("req_enc", "utf-8");
            params.put("resp_enc", "utf-8");
            params.put("act", "getPassword");
            params.put("mobile", mobile);
            params.put("vCodeKey", md5);
            params.put("VCodeTime", outTime + "");
            params.put("type", "verifyMobile");

            String result = HttpUtils.call(Interface.SEND_VERIFICATION_CODE, HttpUtils.RequestType.FORCE_NETWORK, HttpUtils.RequestMode.POST, null, headers, params);
            if (result != null) {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                String message = jsonObject.optString("message");
                if (code == 0) {
                    // Success emits the full response body rather than the message.
                    subscriber.onNext(result);
                } else {
                    subscriber.onError(new Throwable(message));
                }
            } else {
                subscriber.onError(new Throwable("网络异常"));
            }
        });
    }
    /**
     * 一键登录
     *
     * @param context
     * @param accessToken
     * @return
     */
    public static Observable<Account> oneKeyLogin(Context context, String accessToken) {
        return Observable.create(subscriber -> {
            Map<String, String> params = new HashMap<String, String>();
            params.put("resp_enc", "UTF-8");
            params.put("req_enc", "UTF-8");
            params.put("auto_login", "15");
            params.put("accessToken", accessToken);
            // The device id is sent in clear as deviceId and also mixed into data, which is the
            // MD5 of "passport", the device id and the access token concatenated in that order.
            params.put("deviceId", Mofang.getDevId(context));
            params.put("data", MD5Utils.digest2Str("passport" + Mofang.getDevId(context) + accessToken));

            String result = HttpUtils.call(Interface.ONE_KEY_LOGIN, HttpUtils.RequestType.FORCE_NETWORK, HttpUtils.RequestMode.POST, null, null, params);
            if (result != null) {
                JSONObject jsonObject = new JSONObject(result);
                int status = jsonObject.optInt("status");
                String message = jsonObject.optString("message");
                if (status == 0) {
                    String common_session_id = jsonObject.optString("common_session_id");
                    String username = jsonObject.optString("username");
                    String userId = jsonObject.optString("userId");

                    // Only the session and user id are filled in; getUserInfo can add display
                    // name, photo and mobile using that session.
                    Account account = new Account();
                    account.setSessionId(common_session_id);
                    account.setUserId(userId);

                    subscriber.onNext(account);
                } else {
                    subscriber.onError(new Throwable(message));
                }
            } else {
                subscriber.onError(new Throwable("网络异常"));
            }
        });
    }

    /**
     * 第三方授权登录---快捷绑定
     *
     * @param context               上下文
     * @param mfSnsUser
     * @param type
     * @param mobile                手机号
     * @param vCode                 绑定手机---验证码
     */
    public static Observable<Account> quickBind(Context context, MFSnsUser mfSnsUser, int type, String mobile, String vCode) {
        return Observable.create(subscriber -> {
            // The app's own auth id from resources is the default type, used when the platform
            // matches none of the three branches below.
            String typeParam = context.getString(R.string.app_auth_id);
            if (type == AccountUtils.TENCENT) {
                typeParam = "qq_online_app";
            } else if (type == AccountUtils.SINA) {
                typeParam = "sina_online_android";
            } else if (type == AccountUtils.WECHAT) {
                typeParam = "weixin_online_app";
            }
            String url = Interface.ACCOUNT_BIND_URL + "?type="+ typeParam + "&resp_enc=utf-8";

            Map<String, String> headers = new HashMap<String, String>();
            headers.put("referer", "login.jsp");

            Map<String, String> params = new HashMap<String, String>();
            // WeChat binds by unionid, and the other platforms bind by open id.
            params.put("open_account_id", type == AccountUtils.WECHAT ? mfSnsUser.getUnionid() : mfSnsUser.getOpenId());
            params.put("auto_login", "10000");
            params.put("accessToken",mfSnsUser.getAccessToken());
            params.put("screen_name", mfSnsUser.getNickname());
            // The mobile and its SMS code come from the phone-binding step that checkBind opens
            // when the account is not yet bound.
            params.put("verificationCode", vCode);
            params.put("mobile", mobile);
            params.put("type", typeParam);

            String result = HttpUtils.call(url, HttpUtils.RequestType.FORCE_NETWORK, HttpUtils.RequestMode.POST, null, headers, params);
            if (result != null) {
                JSONObject jsonObject = new JSONObject(result);
                int status = jsonObject.optInt("status");
                if (status == 0) {
                    //绑定成功
                    Account account = AccountUtils.createAccount(context, mfSnsUser, jsonObject.optString("accountId"), jsonObject.optString("session"), jsonObject.optString("cmu"), type);
                    subscriber.onNext(account);
                } else {
                    subscriber.onError(new Throwable(jsonObject.optString("desc")));
                }
            } else {
                subscriber.onError(new Throwable("网络异常"));
            }
        });
    }

    /**
     * 绑定手机号
     *
     * @param sessionId  PC用户验证session
     * @param mobile     手机号
     * @param vCode      绑定手机验证码
     * @return
     */
    public static Observable<String> bindMobile(String sessionId,String mobile, String vCode) {
        return Observable.create(subscriber -> {
            Map<String, String> headers = new HashMap<>();
            // The bare session id is turned into a cookie by prefixing Env.COMMON_SESSION_ID.
            headers.put("Cookie", Env.COMMON_SESSION_ID + sessionId);
            Map<String, String> params = new HashMap<>();
            params.put("act", "bind");
            params.put("mobile", mobile);
            params.put("verificationCode", vCode);
            String result = HttpUtils.call(Interface.MOBILE_BIND, HttpUtils.RequestType.FORCE_NETWORK, HttpUtils.RequestMode.POST, null, headers, params);
            if (result!=null){
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                String message = jsonObject.optString("message");
                if (code == 0) {//绑定成功
                    // Success is signalled by code, not status, and the raw body is emitted.
                    subscriber.onNext(result);
                } else {
                    subscriber.onError(new Throwable(message));
                }
            } else {
                subscriber.onError(new Throwable("网络异常"));
            }

        });
    }

    /**
     * 绑定手机---验证手机号
     *
     * @param mobile 手机号
     * @return
     */
    public static Observable<String> validateMobile(String mobile) {
        return Observable.create(subscriber -> {
            Map<String, String> params = new HashMap<String, String>();
            params.put("mobile", mobile);
            // The checkoverBind flag is sent as the literal text true.
            params.put("checkoverBind", "true");
            String result = HttpUtils.call(Interface.VALIDATE_MOBILE, HttpUtils.RequestType.FORCE_NETWORK, HttpUtils.RequestMode.POST, null, null, params);
            if (result != null) {
                JSONObject jsonObject = new JSONObject(result);
                int status = jsonObject.optInt("status");
                if (status == 0) {
                    subscriber.onNext(result);
                } else if (status == 43){
                    subscriber.onError(new Throwable("43"));
                }else{
                    subscriber.onError(new Throwable(jsonObject.optString("desc")));
                }
            } else {
                subscriber.onError(new Throwable("网络异常"));
            }
        });
    }
    /**
     * PC----忘记密码
     *
     * @param accountName  账号
     * @param sessionId    PC用户登录session
     * @return
     */
    public static Observable<String> findPassword(String accountName, String sessionId) {
        return Observable.create(subscriber -> {
            Map<String, String> headers = new HashMap<>();
            // The session id is sent as the whole Cookie value without a prefix.
            headers.put("Cookie", sessionId);
            // The username is appended to the URL unencoded, starting with '&', with an empty
            // returnUrl.
            String params = "&username=" + accountName + "&returnUrl=";
            String result = HttpUtils.call(Interface.FIND_PASSWORD + params, HttpUtils.RequestType.FORCE_NETWORK, HttpUtils.RequestMode.GET, null, headers, null);
            if (result!=null){
                JSONObject jsonObject = new JSONObject(result);
                int status = jsonObject.optInt("status");
                String desc = jsonObject.optString("desc");
                // Only status 10 counts as success, and it emits the mobileToken that
                // checkFindBackCaptcha takes as its first argument.
                if (status==10){
                    subscriber.onNext( jsonObject.optString("mobileToken"));
                }else subscriber.onError(new Throwable(desc));
            }else {
                subscriber.onError(new Throwable("网络异常"));
            }

        });
    }

    /**
     * PC----忘记密码---验证码校验
     *
     * @param mobileToken   忘记密码返回的mobileToken
     * @param yzm           验证码
     * @return
     */
    public static Observable<String> checkFindBackCaptcha(String mobileToken, String yzm) {
        return Observable.create(subscriber -> {
            Map<String, String> params = new HashMap<String, String>();
            // This hits the same endpoint as sendSMS and checkCaptcha, but identifies the user by
            // mobileToken instead of mobile and sends no cookie.
            params.put("mobileToken", mobileToken);
            params.put("act", "check");
            params.put("verificationCode", yzm);
            String result = HttpUtils.call(Interface.SEND_VERIFICATION_CODE, HttpUtils.RequestType.FORCE_NETWORK, HttpUtils.RequestMode.POST, null, null, params);
            if (result != null) {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                String message = jsonObject.optString("message");
                if (code == 0) {
                    subscriber.onNext(message);
                } else {
                    // Any non-zero code gives the same fixed wrong-code message, and the server's
                    // message is not used.
                    subscriber.onError(new Throwable("验证码不正确，请重新输入!"));
                }
            } else {
                subscriber.onError(new Throwable("网络异常"));
            }
        });
    }


    /**
     * PC----忘记密码---重置密码
     *
     * @param newPwd 新密码
     * @param token  用户唯一校验码
     * @param sessionId     PC用户登录session
     * @return
     */
    public static Observable<String> resetPassword(String newPwd, String token, String sessionId) {
        return Observable.create(subscriber -> {
            Map<String, String> headers = new HashMap<String, String>();
            // The prefixed cookie is added only for a non-empty session id, so this can run
            // without a login.
            if (!TextUtils.isEmpty(sessionId)) {
                headers.put("Cookie", Env.COMMON_SESSION_ID + sessionId);
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("noCaptcha", "1");
            params.put("password", newPwd);
            // The new password is sent twice, as password and passwordConfirm, so the two always
            // match.
            params.put("passwordConfirm", newPwd);
            params.put("token", token);

            String result = HttpUtils.call(Interface.RESET_PASSWORD, HttpUtils.RequestType.FORCE_NETWORK, HttpUtils.RequestMode.POST, null, headers, params);
            if (result != null) {
                JSONObject jsonObject = new JSONObject(result);
                String desc = jsonObject.optString("desc");
                int status = jsonObject.optInt("status");
                if (status == 0) {
                    // Success emits a fixed confirmation text instead of anything from the
                    // response.
                    subscriber.onNext("重置密码成功");
                } else {
                    subscriber.onError(new Throwable(desc));
                }
            } else {
                subscriber.onError(new Throwable("网络异常"));
            }
        });
    }

    /**
     * PC---手机号验证
     *
     * @param mobile 手机号
     * @param yzm       验证码
     * @param sessionId    PC用户登录session
     * @return
     */
    public static Observable<String> checkCaptcha(String mobile, String yzm, String sessionId) {
        return Observable.create(subscriber -> {
            Map<String, String> headers = new HashMap<String, String>();
            // The session id is always prefixed with Env.COMMON_SESSION_ID here, even when it is
            // empty, unlike the raw cookie in sendSMS.
            headers.put("Cookie", Env.COMMON_SESSION_ID + sessionId);
            String yzUrl = "sendVerificationCode.jsp";
            long outTime = System.currentTimeMillis();
            // Same vCodeKey scheme as sendSMS: the MD5 of the page name plus the timestamp, with
            // that timestamp repeated in VCodeTime.
            String md5 = MD5Utils.digest2Str(yzUrl + outTime);
            Map<String, String> params = new HashMap<String, String>();
            params.put("req_enc", "utf-8");
            params.put("resp_enc", "utf-8");
            params.put("act", "check");
            params.put("mobile", mobile);
            params.put("verificationCode", yzm);
            params.put("vCodeKey", md5);
            params.put("VCodeTime", outTime + "");

            String result = HttpUtils.call(Interface.SEND_VERIFICATION_CODE, HttpUtils.RequestType.FORCE_NETWORK, HttpUtils.RequestMode.POST, null, headers, params);
            if (result != null) {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                String message = jsonObject.optString("message");
                if (code == 0) {
                    // Success emits the server message, and failure carries it in onError.
                    subscriber.onNext(message);
                } else {
                    subscriber.onError(new Throwable(message));
                }
            } else {
                subscriber.onError(new Throwable("网络异常"));
            }
        });
    }

}
