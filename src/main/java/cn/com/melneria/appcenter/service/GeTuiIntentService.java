/*
 * Turns pass-through push payloads from the Getui SDK into system notifications.
 * onReceiveMessageData decodes the payload and tries parseJson; onNotificationReceive then either
 * keeps the newest listed message that passes the app-version, OS-version and language checks, or
 * reads push_id from the raw text. Both paths end in pushToClientMessage, which calls parseMessage
 * to fill static type, title and URL fields, builds a tap intent according to the type and posts a
 * notification. These static fields are shared across calls, so parseMessage has to run before the
 * intent and notification are built within the same call.
 */
package cn.com.melneria.appcenter.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.utils.PackageUtil;
import cn.com.melneria.appcenter.common.utils.PreferencesUtils;
import cn.com.melneria.appcenter.common.utils.URIUtils;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.velrelin.android.basic.LogUtils;
import com.velrelin.android.basic.Mofang;
import com.velrelin.android.basic.notification.MFMessage;
import com.velrelin.android.basic.notification.MFPreferencesUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeTuiIntentService extends GTIntentService {

	/**
	 * Written by parseMessage and read later in pushToClientMessage. A payload that sets only some
	 * of them leaves the others from an earlier message; plain text, for example, sets
	 * messageTitle but never messageUrl.
	 */
	private static String messageTitle;
	private static String messageUrl;
	private static int messageType;

	private static Intent messageIntent = null;
	private static PendingIntent messagePendingIntent = null;
	private static Notification messageNotification = null;
	private static NotificationManager messageNotificationManager = null;
	private static NotificationCompat.BigTextStyle bitTextStyle = null;
	/**
	 * Incremented just before each notify, so the first notification gets id 101 and later ones
	 * never replace earlier ones.
	 */
	private static int NOTIFICATION_ID = 100;

	public static final int MESSAGE_NO_JSON = -1;
	public static final int MESSAGE_TXT = 1;
	public static final int MESSAGE_EVENT = 2;
	/**
	 * Type of the message being handled: MESSAGE_TXT, MESSAGE_EVENT or MESSAGE_NO_JSON. Any other
	 * integer read from "type" makes pushToClientMessage return without posting anything.
	 */
	private static int MESSAGE_TYPE;

	public static final String GE_TASKID = "geTaskId";
	public static final String GE_MSGID = "geMsgId";
	public static Class<?> luncherClass;
	
	public GeTuiIntentService() {
	}

	@Override
	public void onReceiveServicePid(Context context, int pid) {}

	@Override
	public void onReceiveOnlineState(Context context, boolean online) {}
	
	@Override
	public void onNotificationMessageArrived(Context context, GTNotificationMessage message) {}
	
	@Override
	public void onNotificationMessageClicked(Context context, GTNotificationMessage message) {}
	
	@Override
	public void onReceiveClientId(Context context, String clientid) {}

	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {}

	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
		Log.e("cys", "收到消息:" + msg);
		String geTaskId = msg.getTaskId();
		String geMsgId = msg.getMessageId();
		// new String(byte[]) decodes the payload with the platform default charset.
		String mData = new String(msg.getPayload());
		// parseJson returns null for an empty payload, for one without a "messages" array, or when
		// any entry lacks content; that null sends the call to the raw-text branch.
		List<MFMessage> messages = parseJson(mData);
		onNotificationReceive(geTaskId, geMsgId, context, messages, mData);
	}

	/**
	 * 接收服务端推送的透传消息
	 * @param context 上下文路径
	 * @return void 类型
	 */
	public static void onNotificationReceive(String geTaskId, String geMsgId, Context context, List<MFMessage> listMessages, String data) {

		// 推送服务启用量自定义事件
		Mofang.onEvent(context, "PushService_Enable");

		if (listMessages != null && !listMessages.isEmpty()) {
			// 获取其中最新的消息内容
			MFMessage latestMessage = getLatestMsg(context, listMessages);
			// 最新消息不符合本客户端的条件时不展示
			if (latestMessage == null) {
				return;
			}
			String content = latestMessage.getMsgContent();
			// The int msgId becomes a string through + "". Only the chosen entry's content is
			// passed on, and parseMessage parses it again.
			pushToClientMessage(geTaskId, geMsgId, context, latestMessage.getMsgId() + "", content, false, false);
		} else {
			// The whole payload is handled as one message, and its push_id becomes the id reported
			// for the notification.
			String notificationMsgId = parseGetMessageId(context, data);
			pushToClientMessage(geTaskId, geMsgId, context, notificationMsgId, data, false, false);
		}
	}

	/**
	 * Parse getui msgid from data string.
	 * @param context Unused.
	 * @param data Getui data.
	 * @return Msgid.
	 */
	private static String parseGetMessageId(Context context, String data) {
		String notificationMsgId = null;
		// isJsonData only looks for the words "type" and "content", so this block is reached only
		// for text that contains both.
		if (data != null && !"".equals(data) && isJsonData(data)) {
			// Missing braces are added, and any text before the first '{' or after the last '}' is
			// dropped. Example: `"type":"1","content":"hi"}` has no '{', so one is prepended and
			// the whole string is parsed.
			int start = data.indexOf("{");
			if(start < 0) {
				data = "{" + data;
				start = 0;
			}
			int end = data.lastIndexOf("}") + 1;
			if (end <= 0) {
				data = data + "}";
				end = data.length();
			}
			try {
				JSONObject job = new JSONObject(data.substring(start, end));
				// optString returns an empty string when the key is absent. The method therefore
				// returns null only when the guard above fails.
				notificationMsgId = job.optString("push_id");
				String messageContent = job.optString("content");
				if ((notificationMsgId == null && "".equals(notificationMsgId))
						|| (messageContent == null && "".equals(messageContent))) {
					MESSAGE_TYPE = MESSAGE_NO_JSON;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return notificationMsgId;
	}

	/**
	 * 解析推送消息并在通知栏展示
	 * @param context 上下文路径
	 * @param notificationMsgId 推送消息的ID号
	 * @param messageContent 推送消息的内容
	 * @return void 类型
	 */
	public static void pushToClientMessage(String geTaskId, String geMsgId, Context context, String notificationMsgId, String messageContent, boolean isPhone, boolean isTalk) {
		// Parse data return from server and obtain message representations.
		boolean isPush = PreferencesUtils.getSettingPush();
		// No notification is posted when the push setting is off or the content is empty.
		if (messageContent != null && !"".equals(messageContent) && isPush) {
			parseMessage(messageContent, notificationMsgId);
			// A type-2 message with something to show but a link this app cannot open is shown as a
			// text message, so its tap opens the app and not the PendingIntent of an earlier message.
			if (MESSAGE_TYPE == MESSAGE_EVENT && !URIUtils.hasURI(messageUrl)
					&& (isString(messageTitle) || isString(messageUrl) || isString(notificationMsgId))) {
				MESSAGE_TYPE = MESSAGE_TXT;
			}
			Mofang.onNotificationReceive(context, notificationMsgId);
			boolean appRunStatus = PackageUtil.isRunning(context);  // 获取APP前后台运行状态
			String topActivity = PackageUtil.getTopActivity(context);  // 获前台运行的activity
			// 获取通知内容展示方式
			if (MESSAGE_TYPE == MESSAGE_TXT) {
				// With no activity on top (getTopActivity gives null) the launcher is opened as well.
				if (!appRunStatus || topActivity == null) {
					// Used when the app is not running or has no top activity. It opens the
					// activity that handles this action string and asks it to refresh.
					messageIntent = new Intent("cn.com.melneria.appcenter");
					messageIntent.putExtra("refresh", true);
					// write push msgid into notification extra.
					messageIntent.putExtra("notification", notificationMsgId);
					messageIntent.putExtra(GE_TASKID, geTaskId);
					messageIntent.putExtra(GE_MSGID, geMsgId);
					// The request code is the id this notification is about to get, so each
					// notification keeps its own PendingIntent and extras.
					messagePendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID + 1, messageIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				} else {
					messageIntent = new Intent();
					// write push msgid into notification extra.
					messageIntent.putExtra("notification", notificationMsgId);
					messageIntent.putExtra(GE_TASKID, geTaskId);
					messageIntent.putExtra(GE_MSGID, geMsgId);
					// Reopens the activity currently in front, carrying the push ids as extras.
					messageIntent.setClassName(context, topActivity);
					messageIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					messagePendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID + 1, messageIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				}
				
			} else if (MESSAGE_TYPE == MESSAGE_EVENT) {
				// A type-2 message with no title, no URL and no id posts no notification.
				if (!isString(messageTitle) && !isString(messageUrl) && !isString(notificationMsgId)) {
					return;
				}
				// 当消息是文章聚合页，分页，专辑时的跳转动作
				if (messageUrl != null && URIUtils.hasURI(messageUrl) && messageUrl.indexOf("pageNo=") > -1) {
					messageIntent = URIUtils.getArticleIntent(messageUrl, context);
					messageIntent.putExtra(GE_TASKID, geTaskId);
					messageIntent.putExtra(GE_MSGID, geMsgId);
					messageIntent.putExtra("notification", notificationMsgId);
					// The request code is made from the intent's "id" extra, which need not be a
					// number.
					messagePendingIntent = PendingIntent.getActivity(context, messageIntent.getStringExtra("id").hashCode(), messageIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					
				// 当消息是文章详情页/论坛帖子详情页的跳转动作
				} else if (messageUrl != null && URIUtils.hasURI(messageUrl)) {
					messageIntent = URIUtils.getIntent(messageUrl, context);
					// write push msgid into notification extra.
					messageIntent.putExtra("notification", notificationMsgId);
					messageIntent.putExtra(GE_TASKID, geTaskId);
					messageIntent.putExtra(GE_MSGID, geMsgId);
					// A time-based action makes this intent differ from earlier ones with the same
					// target and id. Together with FLAG_CANCEL_CURRENT, each post gets a fresh
					// PendingIntent.
					messageIntent.setAction(Long.toString(System.currentTimeMillis()));
					messagePendingIntent = PendingIntent.getActivity(context, messageIntent.getStringExtra("id").hashCode(), messageIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				}
			} else {
				// Unknown types, including MESSAGE_NO_JSON, post no notification.
				return;
			}
			// 通知栏推送信息内容展示
			String notificationContent = context.getString(R.string.app_name);
			// When there is no message text, the app name is used, so the notification still has a
			// body.
			if (messageTitle == null || "".equals(messageTitle)) {
				messageTitle = notificationContent;
			}
			messageNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// Creating a channel whose id already exists does not reset the user's settings
				// for that channel, so this can run on every message.
				messageNotificationManager.createNotificationChannel(new NotificationChannel("pcchenter", notificationContent, NotificationManager.IMPORTANCE_DEFAULT));
			}
			bitTextStyle = new NotificationCompat.BigTextStyle();
			// The content title is the app name and the message goes into the text. The big-text
			// style shows the full message when the notification is expanded.
			bitTextStyle.bigText(messageTitle);
			// From Android 8 the "pcchenter" channel, created above, must exist for this
			// notification to appear.
			messageNotification = new NotificationCompat.Builder(context, "pcchenter")
					.setContentTitle(notificationContent)
					.setContentText(messageTitle)
					.setSmallIcon(R.mipmap.app_icon)
					.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.app_icon))
					.setContentIntent(messagePendingIntent)
					.setAutoCancel(true)
					.setTicker(messageTitle)
					.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
					.setStyle(bitTextStyle)
					.build();
			// Incrementing first makes the id match the request code NOTIFICATION_ID + 1 used for
			// the text-type PendingIntent above.
			NOTIFICATION_ID++;
			messageNotificationManager.notify(NOTIFICATION_ID, messageNotification);
		}
	}

	/**
	 * Get the latest message.
	 * @param context Used to obtain app version and language.
	 * @param messageList The message list.
	 * @return The message, or null if it does not match this client.
	 */
	private static MFMessage getLatestMsg(Context context, List<MFMessage> messageList) {
		if (messageList != null && messageList.size() > 0) {
			int size = messageList.size();
			int id = 0;
			// Keeps the first entry with the largest timestamp, since ties do not move id.
			// Example: timestamps [5, 9, 9] give id 1.
			long timeStamp = messageList.get(0).getTimeStamp();
			// 消息列表中时间戳最大，即为当前最新的一条消息
			for (int i = 0; i < size; i++) {
				if (timeStamp < messageList.get(i).getTimeStamp()) {
					timeStamp = messageList.get(i).getTimeStamp();
					id = i;
				}
			}
			LogUtils.writeLog("消息列表中最大的时间戳 : " + timeStamp);
			MFMessage message = messageList.get(id);
			// 更新本地存储的已推送的最新信息时间戳
			MFPreferencesUtils.setPreferences(context, "message", "latestTime", message.getTimeStamp());
			boolean appVersion = compareAppVersion(context, message);
			boolean osVersion = compareOSVersion(message);
			boolean lang = compareLaunage(context, message);
			// All three checks must pass; otherwise no notification is shown for the list.
			if (appVersion && osVersion && lang) {
				return messageList.get(id);
			}
		}
		return null;
	}

	/**
	 * 按照应用版本判断消息是否发送给此客户端
	 * @param context 上下文路径
	 * @param message 消息的发送条件
	 * @return 当前应用版本是否符合消息的条件
	 */
	private static boolean compareAppVersion(Context context, MFMessage message) {
		boolean appVersionCompare = false;
		if(message != null) {
			String appVersion = message.getAppVersion();
			int appCode = getAppVersion(context);
			// The int versionCode becomes a float. For example, 42 becomes 42.0 and is tested
			// against a condition such as ">=40".
			appVersionCompare = comparator(Float.parseFloat(String.valueOf(appCode)), appVersion);	
		}
		return appVersionCompare;
	}
	
	/**
	 * 按照手机系统版本判断消息是否发送给此客户端
	 * @param message 消息的发送条件
	 * @return 当前系统版本是否符合消息的条件
	 */
	private static boolean compareOSVersion(MFMessage message) {
		boolean OSVersionCompare = false;
		if(message != null) {
			String osVersion = message.getOsVersion();
			String currentOSVersion = getOsVersion();
			// Example: release "10.0.1" becomes "10.0" and compares as 10.0.
			OSVersionCompare = comparator(Float.valueOf(currentOSVersion), osVersion);
		}
		return OSVersionCompare;
	}
	
	/**
	 * 获取当前系统的版本信息
	 *
	 * @return String 类型
	 */
	private static String getOsVersion() {
		String sysRelease = Build.VERSION.RELEASE;
		if(sysRelease == null || "".equals(sysRelease))
			return null;
		int lastDotIndex = sysRelease.lastIndexOf(".");
		// 版本号中没有小数点时直接使用
		if (lastDotIndex < 0)
			return sysRelease;
		// Only the last dotted part is cut. For example, "4.4.2" becomes "4.4", while "12" has no
		// dot and is returned unchanged.
		sysRelease = sysRelease.substring(0, lastDotIndex);
		return sysRelease;
	}

	/**
	 * 按照语言判断消息是否发送给此客户端
	 * @param context 上下文路径
	 * @param message 消息的发送条件
	 * @return 当前语言是否符合消息的条件
	 */
	@SuppressLint("DefaultLocale")
	private static boolean compareLaunage(Context context, MFMessage message) {
		boolean langUsage = false;
		if (message != null) {
			Locale locale = context.getResources().getConfiguration().locale;
			// getDisplayLanguage gives the language name in the device's own locale, for example
			// "english" on an English device. The message's "lang" must equal that lowercased name
			// or "all".
			String langCode = locale.getDisplayLanguage().toLowerCase();
			String msgLang = message.getLanguage();
			if ("all".equals(msgLang) || langCode.equals(msgLang)) {
				langUsage = true;
			}
		}
		return langUsage;
	}
	
	
	/**
	 * 对比待定的值和给定条件之间的关系，
	 *
	 * @param sysVersion 给定的比较值
	 * @param strVersion 代表版本信息的string类型的数据，例如: >3.5
	 * @return 对比高低的结果
	 */
	private static boolean comparator(float sysVersion, String strVersion) {
		// 逻辑判断版本的大小
		if ("".equals(strVersion)) {
			// 未设置条件时视为符合
			return true;
		} else if (strVersion != null) {
			// ">=" and "<=" are tested before ">" and "<", because those strings contain the
			// shorter operators too. For both, the number is read after the "=", so ">=3.5" yields
			// 3.5.
			if (strVersion.contains(">=") && strVersion.indexOf("=") > 0) {
				float version = getVersion(strVersion, "=");
				if (version != -1 && sysVersion >= version) {
					return true;
				}
			} else if (strVersion.contains("<=") && strVersion.indexOf("=") > 0) {
				float version = getVersion(strVersion, "=");
				if (version != -1 && sysVersion <= version) {
					return true;
				}
			} else if (strVersion.contains(">")) {
				float version = getVersion(strVersion, ">");
				if (version != -1 && sysVersion > version) {
					return true;
				}
			} else if (strVersion.contains("<")) {
				float version = getVersion(strVersion, "<");
				if (version != -1 && sysVersion < version) {
					return true;
				}
			} else if (strVersion.contains("=")) {
				float version = getVersion(strVersion, "=");
				if (version != -1 && sysVersion == version) {
					return true;
				}
			}
		}
		// A null condition also fails. An empty one, which is what optString yields for a missing
		// key, passes at the top.
		return false;
	}
	
	/**
	 * 获取版本号(去掉不必要的文字)
	 *
	 * @param strVersion 代表版本信息的string类型的数据
	 * @param mark 代表字段信息
	 * @return 代表版本信息的float类型的数据，例如: 3.5
	 */
	private static float getVersion(String strVersion, String mark) {
		// The -1 return means there is no usable number, so a condition whose value is exactly -1
		// never matches in comparator.
		if (strVersion != null && !"".equals(strVersion) && mark != null && !"".equals(mark)) {
			int index = strVersion.indexOf(mark);
			// Takes the text after the first occurrence of mark. If mark is absent, indexOf gives
			// -1 and the whole string is kept.
			strVersion = strVersion.substring(index + 1, strVersion.length());
			if (strVersion != null && !"".equals(strVersion)) {
				// Text that is not a number makes Float.valueOf throw NumberFormatException, which
				// is not caught here or in comparator.
				return Float.valueOf(strVersion);
			}
		}
		return -1.0f;
	}
	
	/**
	 * Get mobile App versioncode of the current usage
	 *
	 * @param context 上下文路径
	 * @return int 类型
	 */
	private static int getAppVersion(Context context){
		try {
			PackageManager manager = context.getPackageManager();
			// When the package lookup fails, 0 is returned and compared as version 0.0.
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			if(info != null)
				return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Expects {"messages":[{...}, ...]}. A payload that is not a JSON object is logged and yields
	 * null.
	 */
	public static List<MFMessage> parseJson(String sbJson){
		List<MFMessage> list = null;
		if (sbJson == null || "".equals(sbJson)) {
			return list;
		}
		try {
			JSONObject json = new JSONObject(sbJson);
			JSONArray array = json.optJSONArray("messages");
			if(array != null && array.length() > 0){
				list = new ArrayList<>();
				int length = array.length();
				MFMessage msg = null;
				for (int i = 0; i < length; i++) {
					msg = new MFMessage();
					msg.setAppId(array.optJSONObject(i).optString("app_id"));
					msg.setAppVersion(array.optJSONObject(i).optString("app_ver"));
					msg.setMsgContent(array.optJSONObject(i).optString("content"));
					// A single entry without content discards the whole list, not just that entry.
					if(msg.getMsgContent() == null || "".equals(msg.getMsgContent()))
						return null;
					msg.setLanguage(array.optJSONObject(i).optString("lang"));
					msg.setOsVersion(array.optJSONObject(i).optString("os_ver"));
					// Missing push_id or ts become 0 through optInt and optLong.
					msg.setMsgId(array.optJSONObject(i).optInt("push_id"));
					msg.setTimeStamp(array.optJSONObject(i).optLong("ts"));
					list.add(msg);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	private static void parseMessage(String data, String notificationMsgId) {
		// Uses the same brace repair as parseGetMessageId, then reads type, title and URL into the
		// static fields.
		if (data != null && !"".equals(data) && isJsonData(data)) {
			int start = data.indexOf("{");
			if(start < 0) {
				data = "{" + data;
				start = 0;
			}
			int end = data.lastIndexOf("}") + 1;
			if (end <= 0) {
				data = data + "}";
				end = data.length();
			}
			try {
				JSONObject job = new JSONObject(data.substring(start, end));
				String type = job.optString("type");
				if(type != null && !"".equals(type)) {
					// A missing or empty "type" counts as a text message.
					MESSAGE_TYPE = Integer.valueOf(type);
				} else {
					MESSAGE_TYPE = MESSAGE_TXT;
				}
				messageTitle = job.optString("content");
				messageUrl = job.optString("url");
				job.optString("push_id");
			} catch (JSONException e) {
				MESSAGE_TYPE = MESSAGE_TXT;
				// When the text still is not valid JSON, it is shown as a text message with its
				// outer braces removed; for example, "{abc}" is shown as "abc".
				messageTitle = data.substring(start+1, end-1);
				e.printStackTrace();
			}
		} else if (data != null && !"".equals(data)) {
			// Text that lacks either marker word is shown as-is as a text message.
			MESSAGE_TYPE = MESSAGE_TXT;
			messageTitle = data;
		}	
	}
	
	private static boolean isJsonData(String data){
		boolean isJson = false;

		if (data == null || "".equals(data)) {
			return isJson;
		} else {
			int type = data.indexOf("type");
			int content = data.indexOf("content");
			// The test is > 0 rather than >= 0, so a word at index 0 does not count. Only
			// substrings are checked and nothing is parsed; for example, `{"type"...` matches
			// because the word starts at index 2.
			if (type > 0 && content > 0) {
				isJson = true;
			}
		}

		return isJson;
	}
		
	/**
	 * 判断字符串是否合理
	 * @param s 传入需判断的字符串
	 * @return 判断结果
	 */
	private static boolean isString(String s) {
		return s != null && !"".equals(s);
	}
}
