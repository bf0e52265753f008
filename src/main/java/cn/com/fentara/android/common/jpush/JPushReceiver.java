/*
 * Receives push broadcasts from the JPush SDK and dispatches them by action. Custom messages and
 * notifications both have their EXTRA_MESSAGE text parsed by JPushService.parseJson and handed,
 * with the raw text, to JPushService.onNotificationReceive. Registration, notification-opened and
 * any other actions are only logged.
 */
package cn.com.fentara.android.common.jpush;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.com.fentara.common.android.utils.Logs;
import cn.jpush.android.api.JPushInterface;

public class JPushReceiver extends BroadcastReceiver {
	
    private static final String TAG = "JPushReceiver";
    
    /**
     * Fetched on the first broadcast and kept on this receiver instance; onReceive only caches it
     * and never posts with it.
     */
    private NotificationManager nm;

	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (null == nm) {
			nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}	
		
		Bundle bundle = intent.getExtras();
		Logs.i(TAG, "onReceive - " + intent.getAction() + ", extras: " + bundle);
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			
		    Logs.i(TAG, "JPush用户注册成功");
			
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			
		    Logs.i(TAG, "接受到推送下来的自定义消息");
			if (null != bundle) {
				String content = bundle.getString(JPushInterface.EXTRA_MESSAGE);
				Logs.i(TAG, content);
				JPushService.onNotificationReceive(context,JPushService.parseJson(content),content);
			}
			
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			
		    Logs.i(TAG, "接受到推送下来的通知");					
			if (null != bundle) {	
				// Reads the same EXTRA_MESSAGE key as the custom-message branch, so a notification
				// goes through the same parse-and-notify path.
				String content = bundle.getString(JPushInterface.EXTRA_MESSAGE);				
				JPushService.onNotificationReceive(context,JPushService.parseJson(content),content);
			}			
			
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			
		    Logs.i(TAG, "用户点击打开了通知");		
		    
		} else {
			Logs.i(TAG, "Unhandled intent - " + intent.getAction());
		}
	}
}
