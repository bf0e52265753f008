package cn.com.fentara.android.common.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import cn.com.fentara.android.browser.OldManage;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.luncher.LauncherActivity;
import cn.com.fentara.android.browser.module.BaseFragmentActivity;
import cn.com.fentara.android.browser.utils.SettingSaveUtil;
import cn.com.fentara.android.common.service.AlarmPushService;
import cn.jpush.android.api.JPushInterface;

public class JPushReceiverTest extends OldManage {

	/**
	 * A pushed text message becomes a notification that opens the app (it is not running); the
	 * click is counted once per message. With push messages switched off nothing is shown.
	 */
	@Test
	public void textMessageNotifiesAndItsClickIsCountedOnce() {
		Context app = application();
		ShadowNotificationManager notices = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
				.putExtra(JPushInterface.EXTRA_MESSAGE, "{\"type\":\"1\",\"content\":\"今日精选已更新\",\"push_id\":\"701\"}"));
		idle(100);
		Notification notice = notices.getNotification(100);
		TextView title = notice.contentView.apply(app, null).findViewById(R.id.nf_down_left);
		assertEquals("今日精选已更新", title.getText().toString());

		Intent open = shadowOf(notice.contentIntent).getSavedIntent();
		assertEquals(LauncherActivity.class.getName(), open.getComponent().getClassName());
		int clicks = BaseFragmentActivity.PushActivityNum;
		Robolectric.buildActivity(LauncherActivity.class, open).create();
		Robolectric.buildActivity(LauncherActivity.class, open).create();
		assertEquals("701", AlarmPushService.getUriMessageId(app));
		assertEquals(clicks + 1, BaseFragmentActivity.PushActivityNum);

		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		SettingSaveUtil.setPushStatus(app, false);
		app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
				.putExtra(JPushInterface.EXTRA_MESSAGE, "{\"type\":\"1\",\"content\":\"又一条\",\"push_id\":\"702\"}"));
		idle(100);
		assertNull(notices.getNotification(100));
	}

	/**
	 * An event push whose link the app cannot open, as the first push of the process, is shown as a
	 * text message whose tap opens the app.
	 */
	@Test
	public void eventWithALinkTheAppCannotOpenNotifiesAsText() {
		Context app = application();
		ReflectionHelpers.setStaticField(JPushService.class, "messageIntent", null);
		app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
				.putExtra(JPushInterface.EXTRA_MESSAGE, "{\"type\":\"2\",\"content\":\"活动页\",\"url\":\"https://www.appstore.example/topic/1.html\"}"));
		idle(100);
		Notification notice = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100);
		TextView title = notice.contentView.apply(app, null).findViewById(R.id.nf_down_left);
		assertEquals("活动页", title.getText().toString());
		assertEquals(LauncherActivity.class.getName(), shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	/** A push of a type the app does not know, as the first push of the process, shows nothing. */
	@Test
	public void aPushOfAnUnknownTypeShowsNothing() {
		Context app = application();
		ReflectionHelpers.setStaticField(JPushService.class, "messageIntent", null);
		app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
				.putExtra(JPushInterface.EXTRA_MESSAGE, "{\"type\":\"3\",\"content\":\"新活动\",\"push_id\":\"704\"}"));
		idle(100);
		assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100));
	}
}
