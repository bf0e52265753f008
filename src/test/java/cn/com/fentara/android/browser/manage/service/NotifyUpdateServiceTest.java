package cn.com.fentara.android.browser.manage.service;

import static cn.com.melneria.appcenter.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import cn.com.fentara.android.browser.OldManage;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.main.MainActivity;

public class NotifyUpdateServiceTest extends OldManage {

	@Before
	public void apps() {
		installed("com.example.store.cleaner", 600);
	}

	/**
	 * Started by the app and again by the downloads page, the service listens for the screen once;
	 * the first screen-on of the day posts the update notice, which opens the Manage tab; later
	 * screen-ons that day ask nothing.
	 */
	@Test
	public void noticesUpdatesOnceADay() {
		ServiceController<NotifyUpdateService> service = Robolectric.buildService(NotifyUpdateService.class).create();
		service.startCommand(0, 1);
		service.startCommand(0, 2);
		Intent screenOn = new Intent(Intent.ACTION_SCREEN_ON);
		assertEquals(1, shadowOf(application()).getReceiversForIntent(screenOn).size());

		application().sendBroadcast(screenOn);
		ShadowNotificationManager notices = shadowOf((NotificationManager) application().getSystemService(Context.NOTIFICATION_SERVICE));
		until(() -> notices.getNotification(1) != null);
		Notification notice = notices.getNotification(1);
		TextView title = notice.contentView.apply(application(), null).findViewById(R.id.update_count_text);
		assertEquals("您有1个应用可更新", title.getText().toString());
		Intent open = shadowOf(notice.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra(NotifyUpdateService.NOTIFICATION_KEY, false));

		((NotificationManager) application().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		application().sendBroadcast(screenOn);
		idle(2000);
		assertEquals(0, notices.size());

		service.destroy();
		assertEquals(0, shadowOf(application()).getReceiversForIntent(screenOn).size());
	}
}
