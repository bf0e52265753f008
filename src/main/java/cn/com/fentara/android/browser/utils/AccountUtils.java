package cn.com.fentara.android.browser.utils;

import android.app.Activity;
import android.content.Context;

import cn.com.fentara.android.common.config.Interface;
import cn.com.fentara.android.framework.http.client.AsyncHttpClient;
import cn.com.fentara.android.framework.http.client.AsyncHttpResponseHandler;
import cn.com.fentara.android.framework.http.client.RequestParams;
import cn.com.fentara.common.android.utils.Logs;
import cn.com.melneria.appcenter.common.utils.Account;

import com.velrelin.android.develop.sns.MFSnsUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account of the app. It is kept by the current app's AccountUtils (isLogin, getLoginAccount,
 * getUserName, loginOut, LoginResult come from there), so both apps see one login. This class
 * adds the log-in calls of the old app: passport log-in and QQ log-in through the bind check,
 * both on the URLs of Interface.
 */
public class AccountUtils extends cn.com.melneria.appcenter.common.utils.AccountUtils {

	private static final String TAG = "AccountUtils";

	/**
	 * 通行证登录. The account is saved, with the user's nickname and head photo
	 * (ACCOUNT_GET_USER_INFO_URL), before result.onSuccess is called.
	 */
	public static void login(final Activity activity, final String userName, final String password,
			final LoginResult result) {
		RequestParams params = new RequestParams();
		params.put("username", userName);
		params.put("password", password);
		params.put("auto_login", "10000");
		AsyncHttpClient.getHttpClientInstance().post(Interface.ACCOUNT_LONGIN_URL, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							JSONObject json = new JSONObject(content);
							if (json.optInt("status", -1) == 0) {
								Account account = new Account();
								account.setType(PASSPORT);
								account.setUsername(userName);
								account.setDisplayName(userName);
								account.setUserId(json.optString("userId"));
								account.setSessionId(json.optString("session"));
								account.setLoginTime(System.currentTimeMillis());
								saveAccount(activity, account);
								getUserInfo(activity, account, result);
							} else {
								result.onFailure(json.optInt("status"), json.optString("message", "登录失败"));
							}
						} catch (JSONException e) {
							Logs.i(TAG, "login answer: " + content);
							result.onFailure(statusCode, "登录失败");
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						result.onFailure(-1, "网络异常");
					}
				});
	}

	/**
	 * 用户信息: the nickname and head photo of the account's session. The log-in stands without them
	 * when they cannot be had.
	 */
	private static void getUserInfo(final Activity activity, final Account account, final LoginResult result) {
		AsyncHttpClient.getHttpClientInstance().get(activity,
				Interface.ACCOUNT_GET_USER_INFO_URL + "?common_session_id=" + account.getSessionId(), null,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							JSONObject json = new JSONObject(content);
							account.setDisplayName(json.optString("nickname", account.getDisplayName()));
							account.setPhotoUrl(json.optString("image"));
							saveAccount(activity, account);
						} catch (JSONException e) {
							Logs.i(TAG, "user info answer: " + content);
						}
						result.onSuccess(account);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						result.onSuccess(account);
					}
				});
	}

	/**
	 * 第三方账号登录: asks whether the open account is bound to a passport account. A bound
	 * account logs in; an unbound one is bound at once (quick bind) and then logs in.
	 *
	 * @param platform 2 新浪, 3 腾讯QQ, 4 微信
	 */
	public static void checkBind(final Activity activity, final MFSnsUser user, final int platform,
			final LoginResult result) {
		final String type = getOpenType(platform);
		AsyncHttpClient.getHttpClientInstance().post(
				Interface.ACCOUNT_CHECK_BING_URL + "?type=" + type + "&resp_enc=utf-8",
				getOpenUserParams(user, type), new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							JSONObject json = new JSONObject(content);
							int status = json.optInt("status", -1);
							if (status == 0) {
								onOpenLogin(activity, user, platform, json, result);
							} else if (status == 1) {
								quickBind(activity, user, platform, result);
							} else {
								result.onFailure(status, json.optString("desc", "登录失败"));
							}
						} catch (JSONException e) {
							Logs.i(TAG, "check bind answer: " + content);
							result.onFailure(statusCode, "登录失败");
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						result.onFailure(-1, "网络异常");
					}
				});
	}

	/**
	 * Makes a passport account for the open account and logs it in.
	 */
	private static void quickBind(final Activity activity, final MFSnsUser user, final int platform,
			final LoginResult result) {
		String type = getOpenType(platform);
		AsyncHttpClient.getHttpClientInstance().post(
				Interface.ACCOUNT_BIND_URL + "?type=" + type + "&resp_enc=utf-8",
				getOpenUserParams(user, type), new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							JSONObject json = new JSONObject(content);
							if (json.optInt("status", -1) == 0) {
								onOpenLogin(activity, user, platform, json, result);
							} else {
								result.onFailure(json.optInt("status"), json.optString("desc", "绑定失败"));
							}
						} catch (JSONException e) {
							Logs.i(TAG, "quick bind answer: " + content);
							result.onFailure(statusCode, "绑定失败");
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						result.onFailure(-1, "网络异常");
					}
				});
	}

	private static void onOpenLogin(Context context, MFSnsUser user, int platform, JSONObject json,
			LoginResult result) {
		Account account = createAccount(context, user, json.optString("account"),
				json.optString("session"), json.optString("cmu"), platform);
		saveAccount(context, account);
		result.onSuccess(account);
	}

	private static String getOpenType(int platform) {
		if (platform == SINA) {
			return "sina_online_android";
		} else if (platform == WECHAT) {
			return "weixin_online_app";
		}
		return "qq_online_app";
	}

	private static RequestParams getOpenUserParams(MFSnsUser user, String type) {
		// The expiry goes in seconds; a value in milliseconds is cut down.
		long expiresIn = user.getExpire();
		if (String.valueOf(expiresIn).length() > 10) {
			expiresIn = expiresIn / 1000;
		}
		RequestParams params = new RequestParams();
		params.put("open_account_id", user.getOpenId());
		params.put("accessToken", user.getAccessToken());
		params.put("screen_name", user.getNickname());
		params.put("expiresIn", String.valueOf(expiresIn));
		params.put("auto_login", "90");
		params.put("type", type);
		return params;
	}
}
