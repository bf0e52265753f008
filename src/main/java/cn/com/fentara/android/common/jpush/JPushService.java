/*
 * Turns a push payload into a status-bar notification. onNotificationReceive first tries the
 * payload as a JSON object with a "messages" array; it picks the newest entry by timestamp and
 * drops it unless the app version, OS version and language all match. Otherwise it treats the raw
 * text as one message. pushToClientMessage then parses the text into shared static fields (type,
 * title, url), builds a PendingIntent that opens the app or a link target, and posts a
 * custom-layout notification. parseMessage writes those statics and pushToClientMessage reads them
 * right after, so that order of calls matters.
 */
package cn.com.fentara.android.common.jpush;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.RemoteViews;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.luncher.LauncherActivity;
import cn.com.fentara.android.browser.utils.PushStatusUtils;
import cn.com.fentara.android.browser.utils.SettingSaveUtil;
import cn.com.fentara.android.browser.utils.URIUtils;
import cn.com.fentara.common.android.utils.AppUtils;
import cn.com.fentara.common.android.utils.Logs;

import com.velrelin.android.basic.LogUtils;
import com.velrelin.android.basic.Mofang;
import com.velrelin.android.basic.notification.MFMessage;
import com.velrelin.android.basic.notification.MFPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JPushService{	

	public static Class<?> luncherClass = null;

	//只有文本消息
	public static final int MESSAGE_TXT = 1;
	// 事件消息推送
	public static final int MESSAGE_EVENT = 2;
	// 没有json格式的消息推送
	public static final int MESSAGE_NO_JSON = -1;

	/**
	 * Intent of the notification being built; its "id" string extra is parsed as the PendingIntent
	 * request code and as the notify id.
	 */
	private static Intent messageIntent;

	private static String messageTitle;

	private static String messageUrl;

	private static NotificationManager messageNotificationManager;

	private static Notification messageNotification;

	private static final int NOTIFICATION_ID = 100;

	private static PendingIntent messagePendingIntent;

	/**
	 * Chooses the intent branch. parseMessage sets it from the JSON "type" field, or to
	 * MESSAGE_TXT, whenever the content is non-empty, so this overwrites any MESSAGE_NO_JSON left
	 * by parseGetMessageId.
	 */
	private static int MESSAGE_TYPE;

	private static int messageType;
	
	/**
	 * 消息提示接收
	 * 
	 * @param ctx  上下文
	 */
	public static void onNotificationReceive(Context ctx,
											List<MFMessage> msgList,
											String content ) {
		
		// Runs for every incoming payload, before the push-enabled check or any version or
		// language filter.
		PushStatusUtils.pushCounter(ctx);

		// 获得声音状态 :1开：0关
		boolean soundStatus = SettingSaveUtil.getSoundStatus(ctx);

		// 获得震动状态：1开：0关
		boolean vibrateStatus = SettingSaveUtil.getVibrateStatus(ctx);

		// 获取最新的一条信息
		if (msgList != null && !msgList.isEmpty()) {
			// On the list route only the newest entry can be shown; the rest of the list is
			// dropped.
			MFMessage msg = getLatestMsg(ctx, msgList);
			// 最新消息不符合本机的版本或语言条件时不推送
			if (msg == null) {
				return;
			}
			String msgContent = msg.getMsgContent();
			// msgId comes from optInt, so a missing push_id becomes "0".
			String messageId = String.valueOf(msg.getMsgId());
			pushToClientMessage(ctx, messageId, msgContent, soundStatus,vibrateStatus);
		} else {
			// Raw-text route, taken when parseJson gave null; for example "hello" is not a JSON
			// object. The id then comes from the payload's own push_id and may be null.
			pushToClientMessage(ctx, parseGetMessageId(ctx, content), content,
					 soundStatus,vibrateStatus);
		}
	}

	//获取id
	private static String parseGetMessageId(Context ctx, String content) {

		Logs.i("Jpush_GetMessage", content);

		String megContent, messageId = null;

		// Only text containing both "type" and "content" is parsed; anything else returns a null
		// id.
		if (content != null && !"".equals(content) && isJsonData(content)) {

			// The slice runs from the first '{' to the last '}', and a brace is added if missing.
			// For example, x{"type":"2","content":"hi","push_id":"7"}y gives start 1 and end
			// length-1, and the id is "7".
			int jsonStart = content.indexOf("{");

			if (jsonStart < 0) {
				content = "{" + content;
				jsonStart = 0;
			}

			int jsonEnd = content.lastIndexOf("}") + 1;

			if (jsonEnd <= 0) {
				content = content + "}";
				jsonEnd = content.length();
			}

			try {

				JSONObject json = new JSONObject(content.substring(jsonStart,jsonEnd));
				// optString returns "" for an absent key, so a missing push_id gives "" here, not
				// null.
				messageId = json.optString("push_id");
				megContent = json.optString("content");

				if (messageId == null && "".equals(messageId) || megContent == null
								  && "".equals(megContent)) {
					MESSAGE_TYPE = MESSAGE_NO_JSON;
				}

			} catch (JSONException e) {
				// On a parse failure messageId stays null.
				e.printStackTrace();
			}
		}
		return messageId;
	}
	
	/**
	 * 推送消息
	 * 
	 * @param context
	 * @param messageId
	 * @param msgContent
	 * @param soundStatus
	 * @param vibrateStatus
	 */
	public static void pushToClientMessage(Context context,
										   String messageId,
										   String msgContent,
										   boolean soundStatus,
										   boolean vibrateStatus) {
		
		boolean pushState = SettingSaveUtil.getPushStatus(context);

		// Nothing is posted for empty content or when the push setting is off; the counter has
		// already run by then.
		if (msgContent != null && !"".equals(msgContent) && pushState) {

			parseMessage(msgContent, messageId);
			// An event message with something to show but a link this app cannot open is shown as a
			// text message, so its tap opens the app and not the intent of an earlier message.
			if (MESSAGE_TYPE == MESSAGE_EVENT && !URIUtils.hasURI(messageUrl)
					&& (isString(messageTitle) || isString(messageUrl) || isString(messageId))) {
				MESSAGE_TYPE = MESSAGE_TXT;
			}

			// Runs before the type checks, so it fires even for messages that later post nothing.
			Mofang.onNotificationReceive(context, messageId);

			// 消息通知栏
			messageNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			// 定义Notification的各种属性
			messageNotification = new Notification();

			RemoteViews rv = new RemoteViews(context.getPackageName(),
					R.layout.download_notification_layout);

			boolean isRunning = AppUtils.isRunning(context);
			String topActivity = AppUtils.getTopActivity(context);

			// A text message opens the app's launcher when the app is not running; otherwise it
			// brings the current top activity to front. Its notification id is NOTIFICATION_ID.
			if (MESSAGE_TYPE == MESSAGE_TXT) {
				if (!isRunning) {
					messageIntent = new Intent(context, LauncherActivity.class);
					messageIntent.putExtra("refresh", true);
					messageIntent.putExtra("notification", messageId);
					// Request code 0 with FLAG_UPDATE_CURRENT: text messages aimed at the same
					// activity share one PendingIntent, and the newest extras replace the older
					// ones.
					messagePendingIntent = PendingIntent.getActivity(context,0,
							messageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				} else {
					messageIntent = new Intent();
					messageIntent.putExtra("notification", messageId);
					messageIntent.setClassName(context, topActivity);
					messageIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					messagePendingIntent = PendingIntent.getActivity(context,0,
							messageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				}
				messageIntent.putExtra("id", String.valueOf(NOTIFICATION_ID));

			} else if (MESSAGE_TYPE == MESSAGE_EVENT) {
				// An event message whose title, url and id are all empty posts nothing.
				if (!isString(messageTitle) && !isString(messageUrl)
						&& !isString(messageId))
					return;
				
				Logs.i("pushdebug", "url = "+messageUrl);
				
				Logs.i("pushdebug", "URIUtils.hasURI(url) = "+URIUtils.hasURI(messageUrl));
				
				// Links containing "pageNo=" use the article intent, and other openable links use
				// the generic one. Both the request code and the notify id are parsed from the
				// intent's "id" extra, so that extra must hold an integer.
				if (messageUrl != null&& URIUtils.hasURI(messageUrl) && messageUrl.indexOf("pageNo=") > -1) {				
					messageIntent = URIUtils.getArticleIntent(messageUrl,context);				
					messageIntent.putExtra("notification", messageId);
					messagePendingIntent = PendingIntent.getActivity(context,
							Integer.parseInt(messageIntent.getStringExtra("id")),
							messageIntent,PendingIntent.FLAG_UPDATE_CURRENT); 
				} else if(messageUrl != null&& URIUtils.hasURI(messageUrl)){
					 messageIntent = URIUtils.getIntent(messageUrl, context);	
					 Logs.i("pushdebugmessageId", "messageId = "+messageId);
					 messageIntent.putExtra("notification", messageId);
					 // A unique action per post makes each intent distinct. FLAG_CANCEL_CURRENT
					 // also drops any earlier PendingIntent with the same request code, so a tap
					 // opens this message's link.
					 messageIntent.setAction(Long.toString(System.currentTimeMillis()));
					 messagePendingIntent = PendingIntent.getActivity(context, Integer.parseInt(messageIntent.getStringExtra("id")), 
							   									messageIntent,PendingIntent.FLAG_CANCEL_CURRENT);

				}

			} else {
				// Messages typed -1, or of any other unknown type, produce no notification.
				return;
			}

			String appName = context.getString(R.string.app_name);

			rv.setImageViewResource(R.id.icon, R.drawable.app_icon);
			rv.setTextViewText(R.id.nf_up_left, appName);

			// The second line shows messageTitle, which is the JSON "content" field or the whole
			// plain text.
			rv.setTextViewText(R.id.nf_down_left, messageTitle);

			messageNotification.contentView = rv;

			messageNotification.icon = R.drawable.app_icon;

			messageNotification.contentIntent = messagePendingIntent;

			// Tapping the notification removes it.
			messageNotification.flags |= Notification.FLAG_AUTO_CANCEL;

			messageNotification.tickerText = messageTitle;

			// Text messages always use id 100 and so replace one another; event messages use the
			// id taken from their link intent.
			messageNotificationManager.notify( Integer.parseInt(messageIntent.getStringExtra("id")), messageNotification);
		}
	}

	/**
	 * Builds one MFMessage per entry of the top-level "messages" array. It returns null for empty
	 * input, text that is not a JSON object, or a missing or empty array. A single entry with
	 * empty content also returns null and discards the whole list. Missing string fields become
	 * "", and a missing push_id or ts becomes 0.
	 */
	public static List<MFMessage> parseJson(String msgContent) {

		List<MFMessage> msgs = null;

		if (msgContent != null && !"".equals(msgContent)) {

			try {

				JSONArray jsonArray = new JSONObject(msgContent)
						.optJSONArray("messages");

				if (jsonArray != null && jsonArray.length() > 0) {

					msgs = new ArrayList<MFMessage>();

					MFMessage mfMessage = null;

					int length = jsonArray.length();

					for (int i = 0; i < length; i++) {
						mfMessage = new MFMessage();
						mfMessage.setAppId(jsonArray.optJSONObject(i).optString("app_id"));
						mfMessage.setAppVersion(jsonArray.optJSONObject(i).optString("app_ver"));
						mfMessage.setMsgContent(jsonArray.optJSONObject(i).optString("content"));

						if (mfMessage.getMsgContent() == null
								|| "".equals(mfMessage.getMsgContent())) {
							return null;
						}
						mfMessage.setLanguage(jsonArray.optJSONObject(i).optString("lang"));
						mfMessage.setOsVersion(jsonArray.optJSONObject(i).optString("os_ver"));
						mfMessage.setMsgId(jsonArray.optJSONObject(i).optInt("push_id"));
						mfMessage.setTimeStamp(jsonArray.optJSONObject(i).optLong("ts"));
						msgs.add(mfMessage);
					}
				}
			} catch (JSONException e) {
				msgs = null;
				e.printStackTrace();
			}
		}
		return msgs;
	}

	// 解析消息
	private static void parseMessage(String message, String messageId) {

		// Fills MESSAGE_TYPE, messageTitle and messageUrl from the payload; messageUrl is only
		// written on the JSON path.
		if (message != null && !"".equals(message) && isJsonData(message)) {
			String type;
			int jsonStart = message.indexOf("{");

			if (jsonStart < 0) {
				message = "{" + message;
				jsonStart = 0;
			}

			int jsonEnd = message.lastIndexOf("}") + 1;

			if (jsonEnd <= 0) {
				message = message + "}";
				jsonEnd = message.length();
			}

			try {

				JSONObject json = new JSONObject(message.substring(jsonStart,
						jsonEnd));

				type = json.optString("type");

				// A "type" string such as "2" becomes MESSAGE_EVENT; an absent type defaults to
				// text.
				if (type != null && !"".equals(type)) {
					MESSAGE_TYPE = Integer.valueOf(type);
				} else {
					MESSAGE_TYPE = MESSAGE_TXT;
				}

				messageTitle = json.optString("content");

				messageUrl = json.optString("url");
				
			    json.optString("push_id");

			} catch (JSONException e) {
				// If the slice is not valid JSON, the text between the outer braces becomes a
				// plain title; for example, "{type content}" gives "type content".
				MESSAGE_TYPE = MESSAGE_TXT;
				messageTitle = message.substring(jsonStart + 1, jsonEnd - 1);
				e.printStackTrace();
			}
		} else if (message != null && !"".equals(message)) {
			// Text without both keywords is shown unchanged as a text message.
			MESSAGE_TYPE = MESSAGE_TXT;
			messageTitle = message;
		}
	}

	// 判断是不是JSON格式
	private static boolean isJsonData(String message) {
		boolean isJson = false;
		if (message != null && !"".equals(message)) {
			// This is a keyword check, not a parse. It is true only when "type" and "content" both
			// first occur past index 0, so text beginning with either word gives false.
			int type = message.indexOf("type");
			int content = message.indexOf("content");
			if (type > 0 && content > 0) {
				isJson = true;
			} else {
				isJson = false;
			}
		}
		return isJson;
	}

	// 判断字符串是否不为空
	private static boolean isString(String s) {

		if (s != null && !"".equals(s)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取最新的推送消息
	 * 
	 * @param ctx
	 * @param msgs
	 * @return
	 */
	private static MFMessage getLatestMsg(Context ctx, List<MFMessage> msgs) {
		if (msgs != null && msgs.size() > 0) {

			int size = msgs.size();
			int k = 0;
			// Linear scan for the largest ts. Only a strictly larger value moves k, so the
			// earliest entry wins a tie; for example, ts [5, 9, 9] picks index 1.
			long max = msgs.get(k).getTimeStamp();

			for (int i = 0; i < size; i++) {
				if (max < msgs.get(i).getTimeStamp()) {
					k = i;
					max = msgs.get(i).getTimeStamp();
				}
			}

			LogUtils.writeLog("消息列表中最大的时间戳 : " + max);

			MFMessage mfMessage = msgs.get(k);

			// The newest timestamp is saved before the filters run, so it is stored even when the
			// message is then rejected.
			MFPreferencesUtils.setPreferences(ctx, "message", "latestTime",mfMessage.getTimeStamp());

			boolean appVerCompareResult = compareAppVersion(ctx, mfMessage);
			boolean osVerCompareResult = compareOSVersion(mfMessage);
			boolean langCompareResult = compareLaunage(ctx, mfMessage);

			// All three checks must pass; null tells the caller to post nothing.
			if (appVerCompareResult && osVerCompareResult && langCompareResult) {
				return msgs.get(k);
			}
		}
		return null;
	}

	/**
	 * 比较应用的版本号:将本地的应用版本号和服务器端的比较
	 */
	private static boolean compareAppVersion(Context context,
			MFMessage mfMessage) {

		boolean result = false;

		if (mfMessage != null) {
			String appVersion = mfMessage.getAppVersion();
			int loacalAppVersion = getAppVersion(context);		
			// The integer versionCode is compared, not the version name; for example, code 23
			// becomes 23.0 and passes ">=20".
			float localVer = Float.parseFloat(String.valueOf(loacalAppVersion));
			result = comparator(localVer, appVersion);
		}
		return result;
	}

	/**
	 * 获取本地手机的系统版本:将本地的系统版本号和服务器端的比较
	 */
	private static boolean compareOSVersion(MFMessage mfMessage) {
		
		boolean result = false;
		
		if (mfMessage != null) {
			String osVersion = mfMessage.getOsVersion();
			String localOSVersion = getOsVersion();
			// The trimmed release string is read as a float, for example "4.4" as 4.4.
			result = comparator(Float.valueOf(localOSVersion), osVersion);
		}
		
		return result;
	}

	/**
	 * 获取安卓系统版本号
	 * 
	 * @return
	 */
	private static String getOsVersion() {
		String version = android.os.Build.VERSION.RELEASE;
		if (version != null && !"".equals(version)) {
			// Drops the last dot-part: "4.4.2" gives "4.4", "5.1" gives "5", and a release without
			// dots is kept whole.
			int lastDot = version.lastIndexOf(".");
			return lastDot > 0 ? version.substring(0, lastDot) : version;
		}
		return null;
	}

	
	/**
	 * 比较应用的语言
	 */
	@SuppressLint("DefaultLocale")
	private static boolean compareLaunage(Context context,MFMessage mfMessage) {
		
		boolean result = false;
		
		if (mfMessage != null) {
			// Uses the locale's display language in lower case, for example "english". The server
			// "lang" must match that form or be "all", and an empty lang fails here, unlike an
			// empty version rule.
			String localLanguage = context.getResources().getConfiguration().locale
					.getDisplayLanguage().toLowerCase();
			String serverLanguage = mfMessage.getLanguage();

			if ("all".equals(serverLanguage)) {
				result = true;
			} else {
				if (localLanguage.equals(serverLanguage)) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * 比较服务端传过来的版本和本地的版本
	 * 
	 * @param value
	 * @param msg
	 * @return
	 */
	private static boolean comparator(float value, String msg) {
		
		boolean result = false;

		// An empty rule matches any version; a null rule matches none.
		if ("".equals(msg)) {

			result = true;

		} else if (msg != null) {
			float version;
			// The two-character operators are tested before '>' and '<'; otherwise ">=10" would
			// reach the '>' branch and read "=10" as its number. For ">=4.4" the number after '='
			// is 4.4, so a local 5.0 passes.
			if (msg.contains(">=") && msg.indexOf("=") > 0) {
				version = getVersion(msg, "=");
				if (version != -1 && value >= version) {
					result = true;
				}
			} else if (msg.contains("<=") && msg.indexOf("=") > 0) {
				version = getVersion(msg, "=");
				if (version != -1 && value <= version) {
					result = true;
				}
			} else if (msg.contains(">")) {
				version = getVersion(msg, ">");
				if (version != -1 && value > version) {
					result = true;
				}
			} else if (msg.contains("<")) {
				version = getVersion(msg, "<");
				if (version != -1 && value < version) {
					result = true;
				}
			} else if (msg.contains("=")) {
				version = getVersion(msg, "=");
				if (version != -1 && value == version) {
					result = true;
				}
			}
		}

		return result;
	}

	/**
	 * 根据符号获得版本
	 * 
	 * @param msg
	 * @param sign
	 *            :您<=10 String
	 */
	private static float getVersion(String msg, String sign) {
		float version = -1;
		if (msg != null && !"".equals(msg) && sign != null && !"".equals(sign)) {
			// Takes everything after the first occurrence of sign, so the operator must come
			// before the number. For example, ">=" leaves "" and returns -1, which comparator
			// treats as no match.
			String ver = msg.substring(msg.indexOf(sign) + 1, msg.length());
			if (ver != null && !"".equals(ver)) {
				version = Float.valueOf(ver);
			}
		}
		return version;
	}

	/**
	 * 获取应用的版本号
	 * 
	 * @param context
	 * @return
	 */
	private static int getAppVersion(Context context) {
		// Stays 0 when the package info cannot be found, so a rule like "<5" would then pass.
		int versionCode = 0;
		try {
			// 获取软件版本号，对应AndroidManifest.xml下android:versionCode
			PackageManager pm = context.getPackageManager();
			PackageInfo pinfo = null;
			pinfo = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			if (pinfo != null) {
				versionCode = pinfo.versionCode;
			}
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		return versionCode;
	}
}
