package cn.jpush.android.action;

import android.content.Context;

import cn.jpush.android.api.NotificationHelper;
import cn.jpush.android.settings.JsonParser;
import cn.jpush.android.settings.Logger;
import cn.jpush.android.settings.PushSupport;
import cn.jpush.android.settings.StringUtils2;
import cn.jpush.android.service.ServiceInterface;

import org.json.JSONObject;

public class PushMessage extends ResourceItem {
	private static final String[] strings2;
	public String appKey;
	public boolean isRequired;
	public boolean isLocal;
	public int localType;
	public boolean isSilent;
	public int mode2;
	public boolean isEnabled;
	public String extra;
	public boolean flagExtra;
	public PushConfig detail;
	public String title2;
	public String content;
	public String subtitle2;
	public boolean showFlag = true;

	// Decodes the obfuscated string table
	static {
		String[] decoded = new String[28];
		String encoded = "";
		int state = -1;
		int index = 0;
		while (true) {
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int pos = 0;
			do {
				int keyIndex = pos % 5;
				chars[pos] = (char) (chars[pos] ^ (keyIndex == 0 ? 126 : keyIndex == 1 ? 27 : keyIndex == 2 ? 31 : keyIndex == 3 ? 52 : 34));
				pos++;
			} while (pos < length);
			decoded[index] = new String(chars).intern();
			if (state == 26) {
				strings2 = decoded;
				break;
			}
			encoded = "";
			index = state + 2;
			state++;
		}
	}

	public PushMessage() {
		type = 1;
		detail = new PushConfig(this);
	}

	// Hands the message to the service when it can be handled locally, otherwise shows it as a notification
	static void dispatch(PushMessage outer, PushMessage message, Context context) {
		if (ResourceValidator.canHandleLocally(message.isLocal, message.localType, context)) {
			if (PushSupport.isAvailable(context)) {
				ServiceInterface.handleMessage(context, message);
				return;
			}
			message.isLocal = false;
		}
		NotificationHelper.showNotification(context, message);
	}

	@Override
	public void handle(Context pContext) {
		Logger.init();
		boolean isPackageInstalled = PushSupport.isPackageInstalled(pContext, appKey);
		if (!isRequired && isPackageInstalled) {
			Logger.endTrace();
			ServiceInterface.reportAction(msgId, 997, pContext);
		} else {
			int actionType;
			if (isRequired && isPackageInstalled) {
				Logger.endTrace();
				actionType = 998;
			} else {
				actionType = 995;
			}
			if (mode2 == 1) {
				new SendTask(this, this, pContext, actionType).start();
			} else if (mode2 == 0) {
				new ActionTask(this, pContext, actionType, this).start();
			} else {
				new StringBuilder(strings2[27]).append(mode2).toString();
				Logger.resume();
			}
		}
	}

	@Override
	protected boolean parseContent(Context pContext, JSONObject pJson) {
		Logger.init();
		appKey = pJson.optString(strings2[5], "");
		isRequired = pJson.optInt(strings2[20], 0) > 0;
		isLocal = pJson.optInt(strings2[22], 0) > 0;
		localType = pJson.optInt(strings2[25], 0);
		isSilent = pJson.optInt(strings2[18], 0) > 0;
		mode2 = pJson.optInt(strings2[15], 1);
		title2 = pJson.optString(strings2[11], "").trim();
		subtitle2 = pJson.optString(strings2[23], "");
		content = pJson.optString(strings2[9], "");
		isEnabled = pJson.optInt(strings2[17], 0) > 0;
		showFlag = pJson.optInt(strings2[3], 1) == 1;
		if (type == 1) {
			JSONObject json = ResourceValidator.extractJson(pContext, msgId, pJson, strings2[2]);
			if (json == null) {
				return false;
			}
			Logger.init();
			detail.appName = json.optString(strings2[26], "");
			detail.downloadUrl = json.optString(strings2[0], "").trim();
			detail.appVersion = json.optString(strings2[7], "");
			detail.appSize = json.optString(strings2[10], "");
			detail.visible = json.optInt(strings2[12], 0) == 0;
			detail.description = json.optString(strings2[14], "");
			detail.iconUrl = json.optString(strings2[24], "");
			detail.imageUrl = json.optString(strings2[21], "").trim();
			detail.detailUrl = json.optString(strings2[6], "").trim();
			detail.owner.autoInstall = json.optInt(strings2[13], 0) == 1;
			detail.hasImages = json.optInt(strings2[19], 0) == 0;
			if (detail.hasImages) {
				detail.images = JsonParser.toList(json.optJSONArray(strings2[1]));
			}
			// Fall back to alternative keys when the values are still empty
			if (StringUtils2.isEmpty(detail.fileName)) {
				detail.fileName = json.optString(strings2[4], "").trim();
			}
			if (StringUtils2.isEmpty(detail.targetUrl)) {
				detail.targetUrl = json.optString(strings2[8], "").trim();
			}
			if (StringUtils2.isEmpty(detail.targetUrl)) {
				detail.targetUrl = json.optString(strings2[16], "").trim();
			}
		}
		return true;
	}
}
