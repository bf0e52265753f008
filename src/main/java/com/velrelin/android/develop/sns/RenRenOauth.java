/*
 * Authorizes with RenRen through a token-in-redirect URL built from MFSnsConfig values. doResult
 * uses the returned token to fetch the user id and profile, then builds a single-quoted JSON-like
 * string. That string is saved in the "platforms" preferences and returned; if no usable profile
 * name is found, "failed" is returned instead.
 */
package com.velrelin.android.develop.sns;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RenRenOauth implements OauthBuilder{
	
	private Context context;

	public RenRenOauth(Context context) {
		this.context = context;
		clientId = MFSnsConfig.CONSUMER_KEY_RENREN;
		redirectUrl = MFSnsConfig.CONSUMER_REDIRECT_URL_RENREN;
		// Java runs the field initializers below before this constructor body, so these
		// assignments are not overwritten by the empty defaults.
		requestUrl = "https://graph.renren.com/oauth/authorize?client_id=" + clientId +
					"&redirect_uri=" + redirectUrl + 
					"&response_type=token&scope=publish_feed";
	}

	private String requestUrl = "";
	private String redirectUrl = "";
	private String clientId = "";
	
	@Override
	public String doResult(String oldToken, String expires_in,
			String userInfo) {
		String new_token = null;
		String name = null, birthday = null, tinyurl = null, headurl = null, resultStr = null;
		String userId = null;
		JSONObject json = null;
		try {
			// The token is not exchanged: new_token is the same token, used to look up the user id
			// and then the profile.
			userId = MFSnsUtil.postUserId(oldToken);
			new_token = oldToken;
			resultStr = MFSnsUtil.getRenRenUserMessage(new_token, userId);
			JSONArray jar = new JSONArray(resultStr);
			
			// Only the first array element is read; an empty array gives null here, and that leads
			// to "failed".
			json = jar.optJSONObject(0);
			if (json != null) {
				name = json.optString("name");
				birthday = json.optString("birthday");
				tinyurl = json.optString("tinyurl");
				headurl = json.optString("mainurl");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A JSONException leaves json null, so any parse error also yields "failed".
		if ((json == null) || (json.optString("name") == null) || json.optString("name").equals("")) {
			userInfo = "failed";
		} else {
			// Values are escaped because the string is single-quoted. For example, it's becomes
			// it\'s. Backslashes are escaped first; in the other order, the backslash added before
			// a quote would be doubled.
			userInfo = "{'access_token'" + ":" + "'"
					+ esc(new_token) + "'" + "," + "'openid'" + ":" + "'" + esc(userId)
					+ "'" + "," + "'nickname'" + ":" + "'"
					+ esc(name) + "'" + "," + "'brief'" + ":" + "'"
					+ esc(birthday) + "'" + "," + "'icon_50'" + ":" + "'"
					+ esc(tinyurl) + "'" + "," + "'icon_180'" + ":"
					+ "'" + esc(headurl) + "'" + "," + "'expires_in'" + ":"
					+ "'" + esc(expires_in) + "'" + ","
					+ "'login_time'" + ":"
					+ "'" + System.currentTimeMillis() + "'}";
			
			SharedPreferences pf = context.getSharedPreferences(
					"platforms", 0);
			SharedPreferences.Editor e = pf.edit();
			// The 4 in this key equals MFSnsService.PLATFORM_RENREN.
			e.putString("platform4", userInfo);
			e.commit();
		}
		return userInfo;
	}

	/**
	 * A null input is returned as null, so the concatenation above writes the text null for it.
	 */
	private static String esc(String s) {
		if (s == null) {
			return null;
		}
		return s.replace("\\", "\\\\").replace("'", "\\'");
	}

	@Override
	public String getRequestUrl() {
		return requestUrl;
	}

	@Override
	public String getRedirectUrl() {
		return redirectUrl;
	}

}
